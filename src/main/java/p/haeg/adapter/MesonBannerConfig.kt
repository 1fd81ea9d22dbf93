package p.haeg.adapter

import org.json.JSONObject

/**
 * Meson's banner settings, read from the "banner" section of its network config.
 */
class MesonBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner")
