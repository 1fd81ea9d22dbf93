/*
 * Connects to the Play Billing service, reports once at setup whether any unlocking SKU is owned,
 * and runs and settles in-app purchases. `startConnection` builds a fresh client and coroutine
 * scope, and its setup callback runs `initialize`, which checks current purchases first and the
 * purchase history second before calling the stored listener. `launchPurchaseFlow` picks either
 * the SkuDetails path or the ProductDetails path from a feature query, caches the product's price,
 * and opens the store sheet. Results come back through `purchasesUpdatedListener`, where signed
 * purchases are checked against `base64PublicKey`, acknowledged, and passed to listeners together
 * with the cached price. `startConnection` must run before the other calls, because
 * `billingClient`, `scope` and `initListener` are all set there.
 */
package billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails

import android.app.Application
import android.content.pm.ApplicationInfo

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import logging.Logger

import billing.AppSkuPrice as SkuPrice

import security.Security

/**
 * The SKU list is copied into a set once at construction, and a blank `base64PublicKey` turns
 * `startConnection` into a no-op, so the client is never built and `isReady` stays false.
 */
class BillingManager(
    private val context: Application,
    skusForAppUnlock: List<String>,
    private val base64PublicKey: String
): BillingClient() {

    /**
     * This is replaced on every `startConnection`; only `isReady` and `launchPurchaseFlow` check
     * that it is initialized, and the other methods assume it is set.
     */
    private lateinit var billingClient: com.android.billingclient.api.BillingClient

    /**
     * This stays null until the first `startConnection`, and every launch goes through `scope?.`,
     * so before then the coroutine work is skipped and `getSkuPurchase` returns null on a cache
     * miss.
     */
    private var scope: CoroutineScope? = null

    /**
     * This is written in `startConnection` and read only by `initialize`, which calls it at most
     * once per successful setup.
     */
    private lateinit var initListener: Listener

    /**
     * Set with SKUs that unlocks the app
     */
    private val skus = skusForAppUnlock.toSet()

    /**
     * SKU id <-> [SkuPrice] cache, filled by [getSkuPurchase] and the purchase flows
     */
    private val purchaseCache = ConcurrentHashMap<String, SkuPrice>()

    /**
     * Cancelling the previous scope stops coroutines that still belong to the old client, and the
     * `SupervisorJob` keeps one failed child coroutine from cancelling its siblings.
     */
    override fun startConnection(listener: Listener) {
        if (base64PublicKey.isBlank()) return

        //---------------------------------- new coroutine scope -----------------------------------
        scope?.cancel("Creating new billing connection")
        scope = CoroutineScope(SupervisorJob())

        // Pending one-time purchases are allowed, but `handlePurchase` only logs them until a
        // later update delivers them as purchased.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()

        billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()
        Logger.info("Initializing billing client...")
        // Must be set before startConnection(...) starts setup: the setup callback runs initialize(), which
        // reads this lateinit field and would throw if it were unset.
        initListener = listener

        // Setup finishes asynchronously, and the result arrives in `billingSetupListener`.
        billingClient.startConnection(billingSetupListener)
    }

    override fun isReady(): Boolean {
        // The `isInitialized` check short-circuits, so a manager that was never started reports
        // false instead of throwing on the lateinit field.
        return ::billingClient.isInitialized && billingClient.isReady
    }

    override fun launchPurchaseFlow(activity: FragmentActivity, sku: String) {
        if (!::billingClient.isInitialized) {
            showToast(activity, "Billing client not initialized")
            return
        }

        Logger.info("Launching billing flow... for activity => ${activity.componentName}")

        // Check if we can use the new product details API
        val response = billingClient.isFeatureSupported("fff")
        // The feature query picks the path: code -2 falls back to the SkuDetails flow, any other
        // nonzero code only logs and launches nothing, and 0 uses the ProductDetails flow.
        if (response.responseCode == -2) {
            Logger.info("Using deprecated billing API")
            launchLegacyFlow(activity, sku)
        } else if (response.responseCode != 0) {
            Logger.info("Unable to launch purchase: ${response.debugMessage}")
        } else {
            Logger.info("Using new billing API")
            launchNewFlow(activity, sku)
        }
    }

    /**
     * A cache hit returns at once; otherwise this suspends until the product query on IO finishes.
     * It returns null when the scope is null, the query fails, the product is unknown, or no
     * one-time offer exists. Nulls are not cached, so a later call queries again, while a price
     * found for "x" is served from the cache on every later call.
     */
    override suspend fun getSkuPurchase(skuId: String): SkuPrice? {
        purchaseCache[skuId]?.let {
            return it
        }

        val prid = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(skuId)
            .setProductType("inapp")
            .build()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(prid))
            .build()

        // The query runs as a child of `scope`, so if a new `startConnection` cancels that scope
        // while this waits, `await` throws a CancellationException to the caller.
        val skuPrice = scope?.async(Dispatchers.IO) {
            val productDetailsResult = billingClient.queryProductDetails(params)
            if (productDetailsResult.isError) {
                return@async null
            }

            val pd = productDetailsResult.productDetailsList?.firstOrNull()
            if (pd == null) {
                Logger.error("SKU $skuId doesn't exist, ignoring purchase")
                return@async null
            }

            pd.oneTimePurchaseOfferDetails?.toSkuPrice(skuId)
        }?.await()

        skuPrice?.let { purchaseCache[skuId] = it }
        return skuPrice
    }

    /**
     * A failed query (null) ends the check without calling the listener. A true result from
     * current purchases is reported without querying history, and otherwise the history result is
     * reported, for example recent false and history true gives `onInitialized(true)`.
     */
    private suspend fun initialize() {
        val recent = isPurchasedRecently() ?: return
        if (recent) {
            initListener.onInitialized(true)
            return
        }

        val history = isPurchasedInHistory() ?: return
        initListener.onInitialized(history)
    }

    /**
     * This queries the SKU on IO and stops with a toast on error, with a log if the SKU is
     * unknown, or silently if the activity is not resumed. Otherwise it caches the price so
     * `handlePurchase` can attach it later and opens the store sheet.
     */
    private fun launchLegacyFlow(activity: FragmentActivity, sku: String) {
        val skuParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(sku))
            .setType("inapp")
            .build()

        scope?.launch(Dispatchers.IO) {
            val skuDetailsResult = billingClient.querySkuDetails(skuParams)

            if (skuDetailsResult.isError) {
                showToast(activity, "Billing service unavailable")
                return@launch
            }

            val sd = skuDetailsResult.skuDetailsList?.firstOrNull()
            if (sd == null) {
                Logger.error("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            // The query is asynchronous, so the activity may have left the resumed state while it
            // ran, and the flow is not launched for such an activity.
            if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@launch
            }

            /**
             * Cache sku details
             */
            purchaseCache[sku] = sd.toSkuPrice()

            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sd)
                .build()

            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * This works like `launchLegacyFlow`, except that the price is cached only when the product
     * has one-time offer details, so a purchase without them is later reported with null details.
     */
    private fun launchNewFlow(activity: FragmentActivity, sku: String) {
        val prid = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType("inapp")
            .build()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(prid))
            .build()

        scope?.launch(Dispatchers.IO) {
            val productDetailsResult = billingClient.queryProductDetails(params)
            if (productDetailsResult.isError) {
                showToast(activity, "Billing service unavailable")
                return@launch
            }

            val pd = productDetailsResult.productDetailsList?.firstOrNull()
            if (pd == null) {
                Logger.error("SKU $sku doesn't exist, ignoring purchase")
                return@launch
            }

            if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@launch
            }

            /**
             * Cache sku details
             */
            pd.oneTimePurchaseOfferDetails?.toSkuPrice(sku)?.let {
                purchaseCache[sku] = it
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(pd)
                    .build()
            )
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // Launch the billing flow
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    // Acknowledges a verified purchase and notifies the listeners
    private fun handlePurchase(purchase: Purchase) {
        // Only a purchased, not yet acknowledged purchase whose signature passes is acknowledged
        // and reported, so redelivered acknowledged purchases produce no notification. The
        // acknowledge result is discarded by the empty callback, and states other than purchased
        // and pending are ignored.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (!purchase.isAcknowledged) {
                    // Grant entitlement to the user.
                    if (verifyPurchase(purchase)) {
                        val pid = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(pid) {}

                        val sku = purchase.products.firstOrNull()
                        // The price comes from whatever a launch flow or `getSkuPurchase` cached
                        // under the first product id, and it is null if nothing was cached there.
                        val skuDetails = purchaseCache[sku]
                        notifyListeners(skuDetails, false)
                    }
                }
            }

            Purchase.PurchaseState.PENDING -> {
                Logger.debug("PENDING purchase with sku=${purchase.products.joinToString()}")
            }
        }
    }

    /**
     * On code 0 each delivered purchase goes through `handlePurchase`. Code 7 tells listeners the
     * item is already owned, with null details, and the other codes are only logged; the final log
     * line runs in every case.
     */
    private fun onPurchasesUpdated2(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            0 -> {
                purchases?.forEach { purchase ->
                    handlePurchase(purchase)
                }
            }

            1 -> {
                Logger.debug("onPurchasesUpdated() - user cancelled the purchase flow, ignoring event")
            }

            7 -> {
                Logger.warn("onPurchasesUpdated() - item already owned")

                notifyListeners(null, true)
            }

            4 -> {
                Logger.error("onPurchasesUpdated() - item is not available for purchase")
            }

            3 -> {
                Logger.error("onPurchasesUpdated() - error with selected payment method")
            }

            else -> {
                Logger.warn("onPurchasesUpdated() got unknown resultCode: ${result.responseCode}")
            }
        }

        Logger.info("onPurchasesUpdated() finished executing")
    }

    /**
     * On success, `initialize` runs on IO inside the current scope. On failure or disconnect the
     * code only logs, so `initListener` is never called and no reconnect is attempted.
     */
    private val billingSetupListener = object: BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            if (result.responseCode == 0) {
                Logger.info("Billing setup SUCCESS. Querying inventory...")
                scope?.launch(Dispatchers.IO) {
                    initialize()
                }
            } else {
                Logger.error("Billing setup FAILED (responseCode=${result.responseCode}): ${result.debugMessage}")
            }
        }

        override fun onBillingServiceDisconnected() {
            Logger.warn("Billing service DISCONNECTED.")
        }
    }

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated2(billingResult, purchases)
    }

    /**
     * An IOException from the signature check counts as a failed check and returns false, while
     * other exceptions propagate to the caller.
     */
    private fun verifyPurchase(purchase: Purchase): Boolean {
        val validSignature = try {
            Logger.info("Verifying purchase...")
            Security.verifyPurchase(
                base64PublicKey,
                purchase.originalJson,
                purchase.signature
            )
        } catch (ioe: IOException) {
            // Purchase verification failed
            Logger.error("Got an exception trying to validate a purchase: $ioe")
            false
        }

        if (!validSignature) {
            Logger.debug("Got a purchase: $purchase but signature is bad. Skipping...")
            return false
        }

        Logger.info("Got a verified purchase: $purchase")
        return true
    }

    /**
     * Each listener returned by `getListeners()` receives the same details and flag in iteration
     * order.
     */
    private fun notifyListeners(skuDetails: SkuPrice?, alreadyOwned: Boolean) {
        getListeners().forEach { listener ->
            listener.onPurchased(skuDetails, alreadyOwned)
        }
    }

    // Whether an unlocking SKU is in the purchase history, null if the query failed
    private suspend fun isPurchasedInHistory(): Boolean? {
        // Debuggable builds skip the history query and report false rather than null, so
        // `initialize` reports not owned once current purchases show no unlock.
        if (context.isDebuggable()) {
            return false
        }

        // Query purchase history from Google Play Store
        val queryPurchasesTime = System.nanoTime()

        val qphp = QueryPurchaseHistoryParams.newBuilder()
            .setProductType("inapp")
            .build()
        val result = billingClient.queryPurchaseHistory(qphp)

        // Nanoseconds divided by 1e6 give milliseconds as a Double; for example, 2,500,000 ns
        // becomes 2.5 ms.
        val timeLapsedSinceQueryPurchases = (System.nanoTime() - queryPurchasesTime) / 1e6
        Logger.debug("Init querying purchases (FULL_HISTORY) elapsed time: $timeLapsedSinceQueryPurchases ms")

        if (result.billingResult.responseCode != 0) {
            Logger.warn("Billing client was null or result code (${result.billingResult.responseCode}) was bad - quitting")
            return null
        }
        Logger.info("Query full inventory SUCCESS")

        // A null record list is treated like a failed query and yields null, so the listener is
        // not called.
        val purchaseHistoryRecords = result.purchaseHistoryRecordList ?: run {
            Logger.warn("Purchase history record was null - quitting")
            return null
        }

        val allSkus = mutableListOf<String>()
        // Records whose signature fails or throws an IOException are dropped, and the result is
        // true when any product of a remaining record is in `skus`; for example, records for "a"
        // and "b" with `skus` = {"b"} give true.
        purchaseHistoryRecords.filter { record ->
            try {
                Security.verifyPurchase(
                    base64PublicKey,
                    record.originalJson,
                    record.signature
                )
            } catch (ioe: IOException) {
                Logger.error("Got an exception trying to validate a purchase history record: $ioe")
                false
            }
        }.forEach { purchase ->
            allSkus.addAll(purchase.products)
        }

        return allSkus.isNotEmpty()
                && allSkus.any { sku -> skus.contains(sku) }
    }

    // Whether an unlocking SKU is among the current purchases, null if the query failed
    private suspend fun isPurchasedRecently(): Boolean? {
        // Check recent purchases
        val startTime = System.nanoTime()

        val qp = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        val result = billingClient.queryPurchasesAsync(qp)

        val timeLapsed = (System.nanoTime() - startTime) / 1e6
        Logger.debug("Init querying purchases (RECENT) elapsed time: $timeLapsed ms")

        if (result.billingResult.responseCode != 0) {
            Logger.warn("Billing client was null or result code (${result.billingResult.responseCode}) was bad - quitting")
            return null
        }
        Logger.info("Query recent inventory SUCCESS")

        // Only purchased-state entries that pass `verifyPurchase` count, so a pending purchase of
        // an unlocking SKU does not unlock here.
        val purchaseHistoryRecords = result.purchasesList.filter { purchases ->
            purchases.purchaseState == Purchase.PurchaseState.PURCHASED
                    && verifyPurchase(purchases)
        }

        val allSkus = mutableListOf<String>()
        purchaseHistoryRecords.forEach { purchase ->
            allSkus.addAll(purchase.products)
        }

        return allSkus.isNotEmpty()
                && allSkus.any { sku -> skus.contains(sku) }
    }

    private fun Application.isDebuggable(): Boolean {
        // The infix `and` binds tighter than `!=`, so this masks the flags first, and any nonzero
        // result means the debuggable flag is set.
        return (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    }

    companion object
}
