package p.haeg.adapter

import org.json.JSONObject

/**
 * Chartboost's interstitial settings, read from the "interstitial" section of its network config.
 */
class ChartboostInterstitialConfig(json: JSONObject?) : AdConfig(json, "interstitial")
