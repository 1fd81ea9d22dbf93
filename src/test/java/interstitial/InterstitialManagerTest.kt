/*
 * The interstitial manager is run with one network that never fills. A factory subclass hands out
 * NoFillAdapter, whose load posts onLoadError to the main looper, so the looper is idled before
 * the show. The expected outcome is a preload event, then a "no ad" event when the session's first
 * show is due, and a stored click count of 1 even though nothing was shown.
 */
package interstitial

import ads.AdCallback
import ads.AdSdk
import ads.InterstitialAdsConfiguration
import ads.RevenueSource
import ads.RevenueValue
import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.consent.AdsConsentManager
import events.PendingTarget
import network.factory.AbstractNetworkFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.LtvPreferences

@RunWith(RobolectricTestRunner::class)
class InterstitialManagerTest {

    /** A network that, like the ad stand-ins, never fills. */
    private class NoFillAdapter : InterstitialAdapter {
        override fun load(activity: Activity, nonPersonalized: Boolean?, listener: InterstitialCallback, paidEventListener: AdCallback, traceSuffix: String) {
            // Posting rather than calling the listener directly makes the failure arrive later, as
            // a real network's would; without the idle in the test, the manager would still be
            // waiting for the load when show is called.
            Handler(Looper.getMainLooper()).post { listener.onLoadError() }
        }
        /**
         * Returns false because there is never an ad to display.
         */
        override fun show(activity: Activity) = false
        override fun destroy() {}
    }

    @Test
    fun aFailedLoadLeavesNoAdToShow() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val configuration = InterstitialAdsConfiguration("admob", AdSdk.ADMOB, "unit-1", null)
        val factory = object : AbstractNetworkFactory(listOf(configuration), listOf("admob")) {
            override fun createAdapter(nickname: String): InterstitialAdapter = NoFillAdapter()
        }
        val parameters = object : DynamicParameters {
            // With a click threshold of 3, a 60 s interval and a first interval of 0, nothing
            // holds back the first show of the session.
            override fun clickThreshold() = 3
            override fun intervalMs() = 60_000L
            override fun firstIntervalMs() = 0L
            override fun operator() = LogicOperator.OR
        }
        val events = mutableListOf<String>()
        // Non-sequential loading, with firstInSession set so that the first showInterstitial call
        // counts as the session's first show.
        val manager = InterstitialManager(
            sequential = false,
            firstInSession = true,
            factory = factory,
            dynamicParameters = parameters,
            adsConsent = AdsConsentManager(app),
            adPreferences = LtvPreferences(app),
            paidEventListener = object : AdCallback {
                override fun onPaidEvent(type: RevenueSource, value: RevenueValue) {}
            },
            interstitialEvents = object : PendingTarget {
                override fun onPreload() { events += "preload" }
                override fun onShown() { events += "shown" }
                override fun onNoAdAvailable() { events += "no ad" }
            },
        )

        manager.preload(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The session's first show is due, but the only network failed to load.
        manager.showInterstitial()

        // "preload" comes from preload() and "no ad" from the show attempt; "shown" never appears
        // because the only network failed.
        assertEquals(listOf("preload", "no ad"), events)
        // A fresh LtvPreferences reads the count back, so the click is persisted rather than held
        // in the manager, and a show that found no ad still adds one click.
        assertEquals(1, LtvPreferences(app).clickCount())
    }
}
