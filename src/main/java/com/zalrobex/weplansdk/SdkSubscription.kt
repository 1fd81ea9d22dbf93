/*
 * Identifies the SIM subscription that a recorded KPI belongs to, by its integer subscription id.
 */
package com.zalrobex.weplansdk

/** The SIM subscription the SDK records a KPI for. */
interface SdkSubscription {
    val subscriptionId: Int
}
