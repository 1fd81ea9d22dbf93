/*
 * Checks that AdsConsentManager reports initialisation only after an activity is attached, and
 * that in the test environment it then allows ads and reports no failure.
 */
package app.consent

import android.app.Activity
import consentcallbacks.ConsentInitListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsConsentManagerTest {

    @Test
    fun outsideGdprTheFirstActivityLetsAdsBeRequested() {
        val manager = AdsConsentManager(RuntimeEnvironment.getApplication())
        val told = mutableListOf<String>()
        manager.setInitListener(object : ConsentInitListener {
            override fun onInitialized(canRequestAds: Boolean, isFailed: Boolean, fromCache: Boolean) {
                told += "canRequestAds=$canRequestAds failed=$isFailed"
            }
        })
        // Nothing is told before an activity is attached.
        assertEquals(emptyList<String>(), told)

        // The assertion follows with no looper idling, so attaching the activity must call the
        // init listener synchronously.
        manager.attachActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertEquals(listOf("canRequestAds=true failed=false"), told)
    }
}
