package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's interstitial settings, read from the "interstitial" section of its network config.
 */
class GamInterstitialConfig(json: JSONObject?) : JsonConfigParser(json, "interstitial")
