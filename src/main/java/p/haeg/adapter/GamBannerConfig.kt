package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's banner settings, read from the "banner" section of its network config.
 */
class GamBannerConfig(json: JSONObject?) : GamBidConfig(json, "banner")
