package p.haeg.adapter

import org.json.JSONObject

/**
 * Pangle's interstitial settings, read from the "interstitial" section of its network config.
 */
class PangleInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
