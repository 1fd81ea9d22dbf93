/*
 * Holds three flags read from a remote-config JSON object, muteAd defaulting to true and both
 * verification flags to true. Factory.parse builds the defaults first and uses each of their
 * values as the fallback for a missing or non-boolean field, so defaults() is the one place those
 * fallbacks are set.
 */
package params

import org.json.JSONException
import org.json.JSONObject

/**
 * The ad-quality SDK settings from remote config: whether it mutes ads, and whether banners and
 * rectangles are verified.
 */
data class AppHarbrParams(
    private val muteAd: Boolean,
    val isBannerEnabled: Boolean = true,
    val isRectangleEnabled: Boolean = true,
) {
    fun muteAd(): Boolean = muteAd

    /** Reads the params from their remote-config JSON; a missing field keeps its default. */
    object Factory {
        fun defaults(): AppHarbrParams = AppHarbrParams(muteAd = true)

        /** Gives null for a value that is not a JSON object. */
        fun parse(json: String): AppHarbrParams? = try {
            val defaults = defaults()
            val value = JSONObject(json)
            AppHarbrParams(
                muteAd = value.optBoolean("muteAd", defaults.muteAd()),
                isBannerEnabled = value.optBoolean("isBannerEnabled", defaults.isBannerEnabled),
                isRectangleEnabled = value.optBoolean("isRectangleEnabled", defaults.isRectangleEnabled),
            )
        } catch (e: JSONException) {
            // Malformed text, or text whose top level is an array or a plain value, ends here. No
            // defaults are put in its place, so callers must handle null.
            null
        }
    }

    companion object {
        val factory = Factory
    }
}
