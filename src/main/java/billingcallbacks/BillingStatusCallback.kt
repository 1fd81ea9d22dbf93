/*
 * These extension functions give any BillingClient a status check, a purchase start and a way to
 * open the upgrade screen.
 */
package billingcallbacks

import androidx.fragment.app.FragmentActivity
import app.application.BaseApplication
import billing.BillingClient
import upgrade.UpgradeScreen

/**
 * Told whether the store can sell now, whether to go straight to the store's purchase (otherwise
 * the upgrade screen shows the offer first) and whether Pro is already bought.
 */
interface BillingStatusCallback {
    fun onStatus(isAvailable: Boolean, isDirectPurchase: Boolean, hasPurchase: Boolean)
}

/** Answers at once from the billing connection and the stored unlock; the offer is shown first. */
fun BillingClient.checkStatus(callback: BillingStatusCallback) {
    // Answers synchronously and always passes false for isDirectPurchase. Pro ownership comes from
    // the app unlock repository, not from the store.
    callback.onStatus(isReady(), false, BaseApplication.getInstance().appUnlockRepository.isFeatureActive())
}

/** Starts the store's purchase of the app's Pro product. */
fun BillingClient.startPurchase(activity: FragmentActivity, direct: Boolean) {
    // Buys the first product id; first() throws if the app lists none.
    launchPurchaseFlow(activity, BaseApplication.getInstance().getProductIds().first())
}

fun BillingClient.showPurchaseOptions(activity: FragmentActivity) {
    UpgradeScreen.open(activity)
}
