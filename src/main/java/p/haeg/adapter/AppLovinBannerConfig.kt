package p.haeg.adapter

import org.json.JSONObject

/**
 * AppLovin's banner settings, read from the "banner" section of its network config.
 */
class AppLovinBannerConfig(json: JSONObject?) : JsonConfigParser(json, "banner")
