/*
 * Opens the upgrade dialog, and starts an in-app purchase only when the billing client reports it
 * is ready; otherwise it shows a "Billing not initialized" toast on the main thread.
 */
package app.billing.ui

import androidx.fragment.app.FragmentActivity
import app.upgrade.ProUpgradeDialog
import app.settings.AppHelpers
import billing.BillingClient

object BillingDialogHelper {
    fun showInfoDialog(activity: FragmentActivity) {
        ProUpgradeDialog().show(activity.supportFragmentManager, null)
    }

    fun purchaseInApp(billingManager: BillingClient, activity: FragmentActivity, inAppSku: String) {
        when (billingManager.isReady()) {
            true -> billingManager.launchPurchaseFlow(activity, inAppSku)
            else -> {
                AppHelpers.showToastOnMainThread(activity, "Billing not initialized")
            }
        }
    }
}
