/*
 * Formats store prices as localized currency text by converting micros to major units.
 */
package formatting

import billing.AppSkuPrice as SkuPrice
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Store prices as text in the user's locale. Prices are in micro-units: 1_990_000 is 1.99.
 */
object PriceFormatter {

    fun formatPrice(sku: SkuPrice, locale: Locale): String =
        formatMicros(sku.priceMicros, sku.currencyCode, locale)

    fun formatMicros(micros: Long, currencyCode: String, locale: Locale): String {
        val format = NumberFormat.getCurrencyInstance(locale)
        // The locale sets the layout and separators, and the currency sets the symbol; an unknown
        // code makes getInstance throw. Example: 990_000 micros of USD in Locale.US prints $0.99.
        format.currency = Currency.getInstance(currencyCode)
        return format.format(micros / 1_000_000.0)
    }
}
