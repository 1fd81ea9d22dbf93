/*
 * Implementers need only logEvent, setUserProperty and setConsent. trackEvent is a default that
 * logs the name with a null bundle.
 */
package analytics

import android.os.Bundle

/**
 * One analytics backend that events, user properties and consent are sent to.
 */
interface AnalyticsTracker {
    fun setConsent(
        tandCVersion: Boolean,
        piSelling: Boolean,
        personalizedAds: Boolean,
        nonPersonalizedAds: Boolean
    )

    fun setUserProperty(userProperty: String, value: String?)

    fun logEvent(eventName: String, bundle: Bundle?)

    fun trackEvent(eventName: String) = logEvent(eventName, null)
}
