/*
 * Attaches the first activity to the Robolectric application, used as a BaseApplication, and waits
 * until its consent flow has asked for a consent update. It then checks the debug ad flags, the
 * number of forms shown and that no consent answer is stored.
 */
package app.application

import android.app.Activity
import android.os.Looper
import ads.DebugFlags
import app.consent.ConsentManager
import consentcallbacks.ConsentListener
import consentmodel.ConsentRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseApplicationConsentStartTest {

    @Test
    fun firstActivityStartsConsentThenAdsAndAConsentUpdate() {
        // The test application must be a BaseApplication, or this cast fails.
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        var formsShown = 0
        // Counts only the consent requests that actually showed a form.
        app.adsConsent.addConsentListener(object : ConsentListener {
            override fun onConsentRequested(shown: Boolean) { if (shown) formsShown++ }
            override fun onConsentResult(updated: Boolean, result: ConsentRecord) {}
            override fun onConsentChanged(granted: Boolean) {}
        })
        Robolectric.buildActivity(Activity::class.java).setup()

        // Consent info arrives, the locked app starts its SDKs, the init listener enables ads and
        // posts a consent update request.
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, draining the main looper each round and sleeping 20 ms so
        // that work on other threads can progress. The != true check treats a null result as not
        // requested yet.
        while (app.adsConsent.isConsentUpdateRequested() != true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(DebugFlags.isReady())
        assertTrue(DebugFlags.isEnabled)
        assertEquals(true, app.adsConsent.isConsentUpdateRequested())
        // The app's consent is the UMP one: the update request showed its form, which the stand-in
        // closes without an answer, so none is stored and no ads may be requested.
        assertEquals(1, formsShown)
        assertEquals(null, app.adsConsent.getPersonalizedConsent())
        assertFalse((app.adsConsent as ConsentManager).canRequestAds())
    }
}
