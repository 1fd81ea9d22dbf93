/*
 * Keeps a shared, mutable list of two billing SKU strings.
 */
package com.tordato.countryradios

internal object CountryRadiosBillingSkus {
    val APP_UNLOCK_SKUS = mutableListOf(
        "pro_upgrade",
        "pro_upgrade_sale"
    )
}
