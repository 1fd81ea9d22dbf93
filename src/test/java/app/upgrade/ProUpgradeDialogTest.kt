/*
 * Checks the Pro upgrade dialog opened by BillingDialogHelper.showInfoDialog. It must be the
 * activity's only fragment and be showing. Tapping its controlsLayout must raise the "Billing not
 * initialized" toast and remove the dialog.
 */
package app.upgrade

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.billing.ui.BillingDialogHelper
import app.databinding.PlayerControlsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProUpgradeDialogTest {

    @Test
    fun upgradeTapDismissesAndHitsTheUnpaidBillingPath() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BillingDialogHelper.showInfoDialog(activity)
        // Idling commits the fragment transaction and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle()

        // single() also checks that no other fragment has been added.
        val dialog = activity.supportFragmentManager.fragments.single() as ProUpgradeDialog
        assertTrue(dialog.dialog!!.isShowing)

        // The binding is made over the dialog's own view to reach the tapped layout; idling then
        // runs the click's posted work.
        PlayerControlsBinding.bind(dialog.requireView()).controlsLayout.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // No billing key in the test app: the stand-in client is never ready, so no purchase starts.
        assertEquals("Billing not initialized", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
