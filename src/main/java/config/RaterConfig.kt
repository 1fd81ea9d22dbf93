/*
 * Holds the rules for the rate prompt, with a hard-coded default and a lenient JSON parser.
 */
package config

import org.json.JSONObject

/**
 * When the rate-the-app prompt may show, read from the remote "APP_RATER" JSON:
 * `{"enabled": true, "minSessions": 3, "sessionInterval": 2}`.
 */
class RaterConfig(
    private val enabled: Boolean,
    private val minSessions: Int,
    private val sessionInterval: Int,
) {
    fun enabled() = enabled

    fun minSessions() = minSessions

    fun sessionInterval() = sessionInterval

    companion object {
        /**
         * parse also uses these values for absent fields, so changing them changes both defaults
         * at once.
         */
        fun default() = RaterConfig(enabled = true, minSessions = 3, sessionInterval = 2)

        /** Returns null when the text is not a JSON object; missing fields take the defaults. */
        fun parse(json: String): RaterConfig? = runCatching {
            // JSONObject throws on text that is not a JSON object, such as an array, and
            // runCatching turns that into null. For example, {"minSessions": 5} gives enabled
            // true, 5 sessions and interval 2.
            val jsonObject = JSONObject(json)
            val fallback = default()
            RaterConfig(
                jsonObject.optBoolean("enabled", fallback.enabled),
                jsonObject.optInt("minSessions", fallback.minSessions),
                jsonObject.optInt("sessionInterval", fallback.sessionInterval),
            )
        }.getOrNull()
    }
}
