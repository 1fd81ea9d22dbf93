/*
 * Small adapters from Play Billing results to the app's AppSkuPrice and to an error flag.
 */
package billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResult

val ProductDetailsResult.isError: Boolean
    get() = billingResult.responseCode != 0

val SkuDetailsResult.isError: Boolean
    get() = billingResult.responseCode != 0

fun ProductDetails.OneTimePurchaseOfferDetails.toSkuPrice(sku: String) =
    AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)

fun SkuDetails.toSkuPrice() = AppSkuPrice(sku, priceAmountMicros, priceCurrencyCode)
