package p.haeg.adapter

import org.json.JSONObject

/**
 * Amazon's banner settings, read from the "banner" section of its network config.
 */
class AmazonBannerConfig(json: JSONObject?) : AdConfigParser(json, "banner")
