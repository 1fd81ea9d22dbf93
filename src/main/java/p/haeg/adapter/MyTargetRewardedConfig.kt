package p.haeg.adapter

import org.json.JSONObject

/**
 * myTarget's rewarded settings, read from the "rewarded" section of its network config.
 */
class MyTargetRewardedConfig(json: JSONObject?) : MyTargetConfigHolder(json, "rewarded")
