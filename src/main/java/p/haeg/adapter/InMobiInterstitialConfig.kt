package p.haeg.adapter

import org.json.JSONObject

/**
 * InMobi's interstitial settings, read from the "interstitial" section of its network config.
 */
class InMobiInterstitialConfig(json: JSONObject?) : AdConfigBase(json, "interstitial")
