package p.haeg.adapter

import org.json.JSONObject

/**
 * GAM's native settings, read from the "native" section of its network config.
 */
class GamNativeConfig(json: JSONObject?) : AdConfigBase(json, "native") {
    /** The click action type whose URL becomes a video's click-through; 0 when not configured. */
    val clickActionType: Int = json?.optJSONObject("native")?.optInt("click_action_type", 0) ?: 0
}
