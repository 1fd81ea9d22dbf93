package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's native settings, read from the "native" section of its network config.
 */
class GamNativeConfig(json: JSONObject?) : AdConfigBase(json, "native")
