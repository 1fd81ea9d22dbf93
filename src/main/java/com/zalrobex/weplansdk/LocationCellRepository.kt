package com.zalrobex.weplansdk

/** Finds stored location and cell readings. */
interface LocationCellRepository {
    /** The latest reading of the subscription within the time window that matches the cell and geohash, or null. */
    fun getLatest(sdkSubscription: SdkSubscription, startMillis: Long, endMillis: Long, cellId: Long, geohash: String): LocationCellKpi?
}
