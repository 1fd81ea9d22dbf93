/*
 * Logs the standard screen_view analytics event, carrying the name as its screen name parameter.
 * The analytics instance is fetched from the default app's context on each call.
 */
package screentracking

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reports a screen view to analytics.
 */
object ScreenTracker {
    fun trackScreen(name: String) {
        val params = Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, name) }
        FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }
}
