package p.haeg.adapter

import org.json.JSONObject

/**
 * Mintegral's banner settings, read from the "banner" section of its network config.
 */
class MintegralBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner")
