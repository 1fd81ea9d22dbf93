/*
 * Contract for logging named events and setting user properties.
 */
package com.garlano.coreprovider.analytics

import android.os.Bundle

interface AnalyticsRepository {
    fun logEvent(eventName: String, arguments: Bundle? = null)
    fun setUserProperty(userProperty: String, value: String?)
}
