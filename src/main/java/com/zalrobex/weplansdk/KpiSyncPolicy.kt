/*
 * Sync timing for mobile network and wifi, item and collection limits, and the serialization
 * format.
 */
package com.zalrobex.weplansdk

interface KpiSyncPolicy {
    fun getTimeNetwork(): Long
    fun getTimeWifi(): Long
    fun getItemLimit(): Int
    fun getCollectionLimit(): Int
    fun getSerializationMethod(): SerializationMethod
}
