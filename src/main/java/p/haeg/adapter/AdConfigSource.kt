package p.haeg.adapter

import org.json.JSONObject

/**
 * AdMob's banner settings, read from the "banner" section of its network config.
 */
class AdConfigSource(json: JSONObject?) : AdConfigBase(json, "banner")
