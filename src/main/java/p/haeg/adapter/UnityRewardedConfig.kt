package p.haeg.adapter

import org.json.JSONObject

/**
 * Unity's rewarded settings, read from the "rewarded" section of its network config.
 */
class UnityRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded")
