/*
 * Sends each call to the trackers in list order and catches nothing, so a tracker that throws
 * stops the ones after it. An empty list sends nothing.
 */
package app.analytics

import analytics.AnalyticsTracker
import android.os.Bundle

/**
 * Sends one event or user property to every tracker in the list.
 */
internal object AnalyticsSender {
    fun sendEvent(services: List<AnalyticsTracker>, eventName: String) {
        services.forEach { it.logEvent(eventName, null) }
    }

    fun sendEventWithParams(services: List<AnalyticsTracker>, eventName: String, params: Bundle) {
        services.forEach { it.logEvent(eventName, params) }
    }

    fun setProperty(services: List<AnalyticsTracker>, name: String, value: String?) {
        services.forEach { it.setUserProperty(name, value) }
    }
}
