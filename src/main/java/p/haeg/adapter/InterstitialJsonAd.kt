package p.haeg.adapter

import org.json.JSONObject

/**
 * The interstitial wrapper settings.
 */
class InterstitialJsonAd(json: JSONObject?) : JsonAdData(json, "interstitial")
