package p.haeg.adapter

import org.json.JSONObject

/**
 * AdColony's rewarded settings, read from the "rewarded" section of its network config.
 */
class AdColonyRewardedConfig(json: JSONObject?) : AdNetworkConfigProvider(json, "rewarded")
