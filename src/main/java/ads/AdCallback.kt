/*
 * A single callback, onPaidEvent, carries the revenue of each ad together with its source kind.
 */
package ads

/**
 * Marks the object that the ads code calls back into (the application), told of the revenue
 * each shown ad earns.
 */
interface AdCallback {
    fun onPaidEvent(type: RevenueSource, value: RevenueValue)
}
