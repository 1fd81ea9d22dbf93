package p.haeg.adapter

import org.json.JSONObject

/**
 * Vungle's banner settings, read from the "banner" section of its network config.
 */
class VungleBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner")
