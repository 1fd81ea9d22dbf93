package p.haeg.adapter

import org.json.JSONObject

/**
 * Fyber's banner settings, read from the "banner" section of its network config.
 */
class FyberBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner")
