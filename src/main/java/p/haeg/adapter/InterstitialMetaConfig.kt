package p.haeg.adapter

import org.json.JSONObject

/**
 * Configuration for the interstitial ad format.
 *
 * Extends [AdNetworkConfigProvider] with the "interstitial" key.
 */
class InterstitialMetaConfig(json: JSONObject) : AdNetworkConfigProvider(json, "interstitial")
