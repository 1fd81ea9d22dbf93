/*
 * Seeds the ad-ratio counters in a private preferences file, then drives AlteViaTracker through
 * loadAndReport, startSession and recordInterstitial. A dynamic proxy of AnalyticsEvents captures
 * the arguments of sendSessionRates. Because the tracker is an object, each test loads its own
 * file first to replace the state that earlier calls left behind.
 */
package app.altevia

import android.content.Context
import app.analytics.AnalyticsEvents
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlteViaTrackerTest {

    @Test
    fun storedCountersAreReportedAsSessionRates() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("altevia_test", Context.MODE_PRIVATE)
        prefs.edit()
            .putLong("pref_ads_ratio_total_successful_plays", 12L)
            .putLong("pref_ads_ratio_total_interstitials", 8L)
            .putLong("pref_ads_ratio_total_sessions", 4L)
            .putString("pref_ads_ratio_last_five_sessions", "1,0,2,0,2")
            .commit()
        var reported: List<Any?>? = null
        // The proxy returns null for every AnalyticsEvents call and keeps only the arguments of
        // sendSessionRates.
        val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsEvents::class.java)) { _, method, args ->
            if (method.name == "sendSessionRates") reported = args.toList()
            null
        } as AnalyticsEvents

        // Expected values: 12/4 = 3 plays per session, the raw 8 interstitials, 8/4 = 2
        // interstitials per session, and (1+0+2+0+2)/5 = 1.
        AlteViaTracker.loadAndReport(prefs, analytics)

        // 12 plays and 8 interstitials over 4 sessions; the last five slots are averaged.
        assertEquals(listOf<Any?>(3f, 8L, 2f, 1f), reported)
    }

    @Test
    fun startSessionStoresTheEndingSessionInTheRingBuffer() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("altevia_ring", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("pref_ads_ratio_last_five_sessions", "1,1,1,1,1")
            .putInt("pref_ads_ratio_next_write_index", 4)
            .putInt("pref_ads_ratio_current_session_interstitials", 3)
            .commit()
        val analytics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsEvents::class.java)) { _, _, _ -> null } as AnalyticsEvents
        // Loading copies the ring buffer, write index and current-session count into the tracker
        // before startSession uses them.
        AlteViaTracker.loadAndReport(prefs, analytics)

        // Slot 4 takes the 3 interstitials of the ending session; the next write wraps to slot 0.
        AlteViaTracker.startSession(prefs)
        // Slot 4 changes from 1 to 3, so the average is (1+1+1+1+3)/5 = 1.4.
        assertEquals(1.4f, AlteViaTracker.recentAverage)
        AlteViaTracker.recordInterstitial(prefs)
        // The one recorded interstitial lands in slot 0 and replaces a 1 with a 1, so the average
        // stays 1.4.
        AlteViaTracker.startSession(prefs)
        assertEquals(1.4f, AlteViaTracker.recentAverage)
    }
}
