package p.haeg.adapter

import org.json.JSONObject

/**
 * Moloco's rewarded settings, read from the "rewarded" section of its network config.
 */
class MolocoRewardedConfig(json: JSONObject?) : JsonConfigParser(json, "rewarded")
