/*
 * Checks that a billing manager built with an empty key never becomes ready, and that a purchase
 * launched anyway ends in a toast rather than a purchase flow.
 */
package billing

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    @Test
    fun withoutAKeyNoClientIsBuiltAndPurchasesDoNotStart() {
        val app = RuntimeEnvironment.getApplication() as Application
        // The empty third argument is the key. The listener ignores its answer because only
        // readiness is checked.
        val billing = BillingManager(app, listOf("pro_upgrade"), "")
        billing.startConnection(object : BillingClient.Listener {
            override fun onInitialized(isPurchased: Boolean) {}
        })
        assertFalse(billing.isReady())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        billing.launchPurchaseFlow(activity, "pro_upgrade")
        // Idling the main looper lets a toast posted there appear before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Billing client not initialized", ShadowToast.getTextOfLatestToast())
    }
}
