package p.haeg.adapter

import org.json.JSONObject

/**
 * Mintegral's rewarded settings, read from the "rewarded" section of its network config.
 */
class MintegralRewardedConfig(json: JSONObject?) : JsonConfigParser(json, "rewarded")
