/*
 * Says which connection types get throughput sampling, how many samples to take and how many
 * millis apart; Default lists no types and sets both numbers to zero.
 */
package com.zalrobex.weplansdk

interface ThroughputSamplingConfig {
    fun getConnectionTypeList(): List<NetworkType>
    fun getSampleCounter(): Int
    fun getSampleMillis(): Long

    object Default : ThroughputSamplingConfig {
        override fun getConnectionTypeList(): List<NetworkType> = emptyList()
        override fun getSampleCounter(): Int = 0
        override fun getSampleMillis(): Long = 0L
    }
}
