package app.application

import android.app.Activity
import android.os.Looper
import ads.DebugFlags
import org.junit.Assert.assertEquals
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
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        Robolectric.buildActivity(Activity::class.java).setup()

        // Consent info arrives, the locked app starts its SDKs, the init listener enables ads and
        // posts a consent update request.
        val deadline = System.currentTimeMillis() + 10_000
        while (app.adsConsent.isConsentUpdateRequested() != true && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(DebugFlags.isReady())
        assertTrue(DebugFlags.isEnabled)
        assertEquals(true, app.adsConsent.isConsentUpdateRequested())
    }
}
