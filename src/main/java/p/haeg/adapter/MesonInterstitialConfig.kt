package p.haeg.adapter

import org.json.JSONObject

/**
 * Meson's interstitial settings, read from the "interstitial" section of its network config.
 */
class MesonInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
