/*
 * isActive reads the Application's unlock repository. refresh starts a billing connection, and
 * once it reports whether a purchase exists, it unlocks or locks that repository, so isActive
 * reflects the answer only after that callback.
 */
package subscription

import android.content.Context
import app.application.BaseApplication
import billing.BillingClient

/**
 * Whether Pro is unlocked, as the Application keeps it from the store's purchases.
 */
object SubscriptionStatus {
    fun isActive(context: Context): Boolean = BaseApplication.getInstance().appUnlockRepository.isFeatureActive()

    /** Asks the store again and stores the answer (unlocked, or locked when no purchase is found). */
    fun refresh(context: Context) {
        val app = BaseApplication.getInstance()
        app.billingModule.startConnection(object : BillingClient.Listener {
            override fun onInitialized(isPurchased: Boolean) {
                if (isPurchased) app.appUnlockRepository.unlock() else app.appUnlockRepository.lock()
            }
        })
    }
}
