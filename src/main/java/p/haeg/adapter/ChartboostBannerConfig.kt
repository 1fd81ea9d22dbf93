package p.haeg.adapter

import org.json.JSONObject

/**
 * Chartboost's banner settings, read from the "banner" section of its network config.
 */
class ChartboostBannerConfig(json: JSONObject?) : AdConfigBase(json, "banner")
