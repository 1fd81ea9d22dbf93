package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's rewarded settings, read from the "rewarded" section of its network config.
 */
class GamRewardedConfig(json: JSONObject?) : JsonConfigParser(json, "rewarded")
