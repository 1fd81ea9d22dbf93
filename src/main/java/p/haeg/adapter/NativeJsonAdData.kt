package p.haeg.adapter

import org.json.JSONObject

/**
 * The native wrapper settings.
 */
class NativeJsonAdData(json: JSONObject?) : JsonAdData(json, "native")
