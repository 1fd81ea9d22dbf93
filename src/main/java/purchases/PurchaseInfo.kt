package purchases

/**
 * One store purchase: its product ids and token.
 */
data class PurchaseInfo(val productIds: List<String>, val purchaseToken: String)
