package p.haeg.adapter

import org.json.JSONObject

/**
 * Bigo Ads's rewarded settings, read from the "rewarded" section of its network config.
 */
class BigoRewardedConfig(json: JSONObject?) : BigoRewardedAdapterConfig(json, "rewarded")
