package p.haeg.adapter

import org.json.JSONObject

/**
 * Mintegral's native settings, read from the "native" section of its network config.
 */
class MintegralNativeConfig(json: JSONObject?) : AdConfigBase(json, "native")
