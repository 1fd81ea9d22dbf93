/*
 * Builds the app's AnalyticsEvents instance, an AnalyticsEventLogger that sends every event to one
 * Firebase tracker.
 */
package app.analytics

import analytics.FirebaseAnalyticsTracker
import android.content.Context

object AnalyticsProvider {
  @JvmStatic
  fun create(applicationContext: Context): AnalyticsEvents {
    val services = listOf(
      FirebaseAnalyticsTracker(applicationContext)
    )
    return AnalyticsEventLogger(services)
  }
}
