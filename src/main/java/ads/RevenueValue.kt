package ads

/**
 * The revenue of one paid ad event, in units of [currency] (not micros).
 */
data class RevenueValue(val amount: Double, val currency: String)
