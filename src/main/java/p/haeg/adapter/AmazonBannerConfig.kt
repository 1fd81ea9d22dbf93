package p.haeg.adapter

import org.json.JSONObject

/**
 * Amazon's banner settings, read from the "banner" section of its network config: its obj/wv/data sections.
 */
class AmazonBannerConfig(json: JSONObject?) : JsonConfigParser(json, "banner")
