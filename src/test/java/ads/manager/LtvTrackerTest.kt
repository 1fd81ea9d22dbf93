/*
 * Feeds three paid events to LtvTracker and records each USER_LTV user property it sends through
 * AnalyticsEventLogger. It checks both the running totals sent and the value kept in
 * LtvPreferences.
 */
package ads.manager

import ads.RevenueSource
import analytics.AnalyticsTracker
import android.os.Bundle
import app.analytics.AnalyticsEventLogger
import app.playback.CrashReporter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.toDomain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.LtvPreferences

@RunWith(RobolectricTestRunner::class)
class LtvTrackerTest {

    @Test
    fun paidEventsAddUpToTheSentLifetimeValue() {
        val sent = mutableListOf<String?>()
        val analytics = AnalyticsEventLogger(listOf(object : AnalyticsTracker {
            override fun setConsent(tandCVersion: Boolean, piSelling: Boolean, personalizedAds: Boolean, nonPersonalizedAds: Boolean) {}
            override fun setUserProperty(userProperty: String, value: String?) { if (userProperty == "USER_LTV") sent += value }
            override fun logEvent(eventName: String, bundle: Bundle?) {}
        }))
        // Robolectric gives each test a fresh application, so the stored lifetime value starts
        // empty and the totals begin with the first event.
        val preferences = LtvPreferences(RuntimeEnvironment.getApplication())
        val tracker = LtvTracker(analytics, preferences, CrashReporter)

        // AdValue amounts are in micros: 1,500,000 is 1.5, and 250,000 adds 0.25 for a total of
        // 1.75.
        tracker.trackLtv(RevenueSource.NATIVE, AdValue(1_500_000, "USD").toDomain())
        // A paid event worth nothing changes nothing.
        tracker.trackLtv(RevenueSource.BANNER, AdValue(0, "USD").toDomain())
        tracker.trackLtv(RevenueSource.INTERSTITIAL, AdValue(250_000, "USD").toDomain())

        // Three events give only two sends; each carries the cumulative total as text, not the
        // single event's amount.
        assertEquals(listOf("1.5", "1.75"), sent)
        assertEquals(1.75, preferences.ltv, 0.0)
    }
}
