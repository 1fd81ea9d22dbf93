package p.haeg.adapter

import org.json.JSONObject

/**
 * Fyber's rewarded settings, read from the "rewarded" section of its network config.
 */
class FyberRewardedConfig(json: JSONObject?) : AdConfig(json, "rewarded")
