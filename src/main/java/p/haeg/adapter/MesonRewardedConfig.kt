package p.haeg.adapter

import org.json.JSONObject

/**
 * Meson's rewarded settings, read from the "rewarded" section of its network config.
 */
class MesonRewardedConfig(json: JSONObject?) : AdConfigBase(json, "rewarded")
