package p.haeg.adapter

import org.json.JSONObject

/**
 * Chartboost's rewarded settings, read from the "rewarded" section of its network config.
 */
class ChartboostRewardedConfig(json: JSONObject?) : AdConfig(json, "rewarded")
