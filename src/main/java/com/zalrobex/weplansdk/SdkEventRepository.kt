/*
 * Contract for storing KPI snapshots, each tied to the SIM subscription it was taken on.
 */
package com.zalrobex.weplansdk

/** Stores each KPI snapshot taken on a subscription as a new row. */
interface SdkEventRepository<RAW, SNAPSHOT> {
    fun save(snapshot: SNAPSHOT, sdkSubscription: SdkSubscription)
}
