package p.haeg.adapter

import org.json.JSONObject

/**
 * AdColony's interstitial settings, read from the "interstitial" section of its network config.
 */
class AdColonyInterstitialConfig(json: JSONObject?) : AdNetworkConfigProvider(json, "interstitial")
