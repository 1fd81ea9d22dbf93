/*
 * Maps raw event-type strings onto three categories, and any unrecognised value falls back to
 * OTHER.
 */
package app.valvabex

enum class AppEventType {
    MOBILE_APP_INSTALL,
    CUSTOM,
    OTHER;

    companion object AppEventTypeParser {
        fun fromRawValue(rawValue: String): AppEventType {
            // Matching is exact and case-sensitive.
            return when (rawValue) {
                "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
                "CUSTOM_APP_EVENTS" -> CUSTOM
                else -> OTHER
            }
        }
    }
}
