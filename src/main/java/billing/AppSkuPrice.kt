/*
 * Holds a product SKU's price in micros with its currency code.
 */
package billing

data class AppSkuPrice(val sku: String, val priceMicros: Long, val currencyCode: String)
