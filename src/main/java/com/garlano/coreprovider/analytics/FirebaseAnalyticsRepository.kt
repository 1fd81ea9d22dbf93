/*
 * Forwards analytics calls unchanged to the FirebaseAnalytics instance for the given context.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsRepository(val applicationContext: Context) : AnalyticsRepository {

    private val firebase = FirebaseAnalytics.getInstance(applicationContext)

    init {
        // Runs on every construction, so each instance stamps the same platform property before
        // any event is logged.
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    override fun logEvent(eventName: String, arguments: Bundle?) {
        firebase.logEvent(eventName, arguments)
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        firebase.setUserProperty(userProperty, value)
    }
}
