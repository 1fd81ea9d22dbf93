package app.consent3

import com.criteo.publisher.logging.LogMessage

/**
 * Log messages about CCPA settings.
 */
internal object CcpaLogging {
    /**
     * Java callers can call this directly on CcpaLogging, without INSTANCE.
     */
    @JvmStatic
    fun ccpaOptOutLog(value: Boolean) = LogMessage(message = "CCPA opt-out set: $value")
}
