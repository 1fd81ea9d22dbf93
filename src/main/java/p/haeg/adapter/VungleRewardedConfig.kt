package p.haeg.adapter

import org.json.JSONObject

/**
 * Vungle's rewarded settings, read from the "rewarded" section of its network config.
 */
class VungleRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded")
