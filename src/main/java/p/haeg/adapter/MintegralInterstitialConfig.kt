package p.haeg.adapter

import org.json.JSONObject

/**
 * Mintegral's interstitial settings, read from the "interstitial" section of its network config.
 */
class MintegralInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
