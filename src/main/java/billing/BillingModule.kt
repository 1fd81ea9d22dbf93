package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import purchases.PurchaseInfo

/**
 * The app's in-app purchases through Play Billing: on connect it tells whether one of the app's
 * products is owned; new purchases of them go to the purchase listener.
 */
class BillingModule private constructor(
    context: Context,
    private val productIds: List<String>,
    private val licenseKey: String
) {
    interface ConnectionListener {
        fun onConnected(wasPurchased: Boolean)
    }

    interface PurchaseListener {
        fun onPurchase(purchase: PurchaseInfo, isRestored: Boolean)
    }

    private var purchaseListener: PurchaseListener? = null

    private val client: BillingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.orEmpty().filter { isOwned(it) }.forEach {
                    purchaseListener?.onPurchase(PurchaseInfo(it.products, it.purchaseToken), false)
                }
            }
        }
        .build()

    private fun isOwned(purchase: Purchase) =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.products.any { it in productIds }

    fun connect(listener: ConnectionListener) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    listener.onConnected(false)
                    return
                }
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                client.queryPurchasesAsync(params) { queryResult, purchases ->
                    listener.onConnected(
                        queryResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.any { isOwned(it) }
                    )
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun setPurchaseListener(listener: PurchaseListener) {
        purchaseListener = listener
    }

    companion object {
        fun create(context: Context, productIds: List<String>, licenseKey: String) =
            BillingModule(context.applicationContext, productIds, licenseKey)
    }
}
