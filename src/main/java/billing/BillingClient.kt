/*
 * Subclasses supply connection, readiness, the purchase flow and price lookup. This base keeps the
 * purchase listeners and a toast helper that subclasses can share.
 */
package billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import billing.AppSkuPrice as SkuPrice
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's billing layer: connection, purchase flow, prices and the purchase listeners.
 * [BillingManager] implements it over Play Billing.
 */
abstract class BillingClient {

    /** Told once the store is queried whether an unlocking product is owned. */
    interface Listener {
        fun onInitialized(isPurchased: Boolean)
    }

    /** Told when a purchase completes or the product turns out to be owned already. */
    interface PurchaseListener {
        fun onPurchased(skuPrice: SkuPrice?, alreadyOwned: Boolean)
    }

    /**
     * Copy-on-write, so listeners may add or remove themselves while getListeners is being
     * iterated; each iteration sees a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<PurchaseListener>()

    abstract fun startConnection(listener: Listener)

    abstract fun isReady(): Boolean

    abstract fun launchPurchaseFlow(activity: FragmentActivity, sku: String)

    abstract suspend fun getSkuPurchase(skuId: String): SkuPrice?

    fun addListener(listener: PurchaseListener) {
        // Adding the same listener twice keeps a single entry.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    protected fun getListeners(): List<PurchaseListener> = listeners

    protected fun showToast(context: Context, message: String) {
        // Posting to the main looper lets subclasses call this from any thread, because the toast
        // is always created on the main thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
