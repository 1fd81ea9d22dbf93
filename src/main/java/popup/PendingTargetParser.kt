/*
 * Turns the setting's JSON into a PendingTarget. getString also throws when request_mode is
 * absent, so a well-formed object without that key fails just like malformed text.
 */
package popup

import org.json.JSONObject

/**
 * Reads SHOW_LOCATION_POPUP_SETTINGS, e.g. {"request_mode":"after_play"} (main_activity,
 * after_play, near_me or never); throws on malformed
 * JSON (callers fall back to [PendingTarget.default]).
 */
object PendingTargetParser {
    fun parse(value: String): PendingTarget =
        PendingTarget(JSONObject(value).getString("request_mode"))
}
