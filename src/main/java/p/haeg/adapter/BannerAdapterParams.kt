package p.haeg.adapter

import org.json.JSONObject

/**
 * Bigo Ads's banner settings, read from the "banner" section of its network config.
 */
class BannerAdapterParams(json: JSONObject?) : AdConfigBase(json, "banner")
