package p.haeg.adapter

import org.json.JSONObject

/**
 * AdColony's banner settings, read from the "banner" section of its network config.
 */
class AdColonyBannerConfig(json: JSONObject?) : AdNetworkConfigProvider(json, "banner")
