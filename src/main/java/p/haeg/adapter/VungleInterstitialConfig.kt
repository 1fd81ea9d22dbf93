package p.haeg.adapter

import org.json.JSONObject

/**
 * Vungle's interstitial settings, read from the "interstitial" section of its network config.
 */
class VungleInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
