package p.haeg.adapter

import org.json.JSONObject

/**
 * Prebid's banner settings, read from the "banner" section of its network config.
 */
class PrebidBannerConfig(json: JSONObject?) : RemoteAdConfig(json, "banner")
