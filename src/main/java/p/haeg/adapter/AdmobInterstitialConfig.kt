package p.haeg.adapter

import org.json.JSONObject

/**
 * AdMob's interstitial settings, read from the "interstitial" section of its network config.
 */
class AdmobInterstitialConfig(json: JSONObject?) : JsonConfigParser(json, "interstitial")
