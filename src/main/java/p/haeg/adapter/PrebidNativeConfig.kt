package p.haeg.adapter

import org.json.JSONObject

/**
 * Prebid's native settings, read from the "native" section of its network config.
 */
class PrebidNativeConfig(json: JSONObject?) : AdConfigBase(json, "native")
