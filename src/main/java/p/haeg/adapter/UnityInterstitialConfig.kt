package p.haeg.adapter

import org.json.JSONObject

/**
 * Unity's interstitial settings, read from the "interstitial" section of its network config.
 */
class UnityInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
