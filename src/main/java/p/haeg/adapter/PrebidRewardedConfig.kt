package p.haeg.adapter

import org.json.JSONObject

/**
 * Prebid's rewarded settings, read from the "rewarded" section of its network config.
 */
class PrebidRewardedConfig(json: JSONObject?) : RemoteAdConfig(json, "rewarded")
