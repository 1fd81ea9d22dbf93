/*
 * Holds two durations in minutes. An instance is built either from the default or by parsing JSON.
 */
package app.remoteconfig2

import org.json.JSONObject

/**
 * When the main screen checks consent again (CONSENT_TIMING): every [checkIntervalMinutes] since
 * the last check, and a refused consent is asked again after [regenerateAfterMinutes].
 */
class ConsentTiming(private val checkInterval: Long, private val regenerateAfter: Long) {
    fun checkIntervalMinutes(): Long = checkInterval
    fun regenerateAfterMinutes(): Long = regenerateAfter

    /**
     * default() gives 1440 and 43200, the same values as the JSON example for parse.
     */
    companion object {
        /** Once a day; a refusal is asked again after 30 days. */
        fun default(): ConsentTiming = ConsentTiming(24 * 60L, 30 * 24 * 60L)

        /** {"check_interval_minutes":1440,"regenerate_after_minutes":43200}; throws when malformed. */
        fun parse(value: String): ConsentTiming {
            // JSONObject throws on malformed text, and getLong throws on a missing or non-numeric
            // key, so the caller has to catch the exception.
            val json = JSONObject(value)
            return ConsentTiming(json.getLong("check_interval_minutes"), json.getLong("regenerate_after_minutes"))
        }
    }
}
