/*
 * Summary statistics of throughput samples, plus a default JSON export.
 */
package com.zalrobex.weplansdk

interface ThroughputSessionStats {
    fun getMinimum(): Long
    fun getAverage(): Double
    fun getSum(): Long
    fun getStandardDeviation(): Double
    fun getMedian(): Double
    fun getCount(): Int
    fun getMaximum(): Long

    /**
     * Serialises through GsonFactory's serializer for ThroughputSessionStats, which subtypes such
     * as StreamStats inherit unless they override it.
     */
    fun toJsonString(): String = GsonFactory.getSerializer<ThroughputSessionStats>().serialize(this)
}
