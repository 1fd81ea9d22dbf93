/*
 * Checks that UpgradeViewModel reports UiState.Error when BillingManager cannot reach a store, as
 * in a Robolectric run. A listener records every isPurchased value passed to onInitialized. The
 * test idles the main looper until the state becomes Error or 10 s pass, then checks that billing
 * never became ready and no initialization reported a purchase.
 */
package app.upgrade

import android.app.Application
import android.os.Looper
import billing.BillingClient
import billing.BillingManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uistate.UiState

@RunWith(RobolectricTestRunner::class)
class UpgradeViewModelTest {

    @Test
    fun withoutAStoreTheUpgradeReportsUnpaid() {
        val app = RuntimeEnvironment.getApplication() as Application
        val billing = BillingManager(app, listOf("pro_upgrade"), "MIIBIjAN")
        val initialized = mutableListOf<Boolean>()
        billing.startConnection(object : BillingClient.Listener {
            override fun onInitialized(isPurchased: Boolean) {
                initialized += isPurchased
            }
        })

        val viewModel = UpgradeViewModel(billing)
        val deadline = System.currentTimeMillis() + 10_000
        // Idling between checks lets the connection's main-thread callbacks run; the loop ends at
        // the deadline without failing itself.
        while (viewModel.uiState.value !is UiState.Error && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertTrue(viewModel.uiState.value is UiState.Error)
        assertFalse(billing.isReady())
        // Passes whether onInitialized never ran or ran only with false.
        assertFalse(initialized.contains(true))
    }
}
