package purchases

import billing.AppSkuPrice

/**
 * One verified purchase: the price of its product, when the store gave it.
 */
data class PurchaseInfo(val skuPrice: AppSkuPrice?)
