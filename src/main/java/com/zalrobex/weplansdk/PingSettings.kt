/*
 * Ping run settings whose default getters derive one form of a value from the other.
 */
package com.zalrobex.weplansdk

interface PingSettings {
    /**
     * Defaults to Default's 56.
     */
    val packetSize: Int get() = Default.packetSize
    val count: Int
    /** Settings kept as one url and a period in seconds (the speed test's) derive the list forms. */
    val url: String get() = urlList.firstOrNull().orEmpty()
    val intervalSeconds: Double get() = intervalMillis / 1000.0
    val urlList: List<String> get() = listOf(url)
    /**
     * intervalSeconds and intervalMillis have defaults that call each other, and so do url and
     * urlList, so an implementation must override one member of each pair. For example, overriding
     * intervalSeconds with 2.0 gives intervalMillis 2000.0.
     */
    val intervalMillis: Double get() = intervalSeconds * 1000.0
    val banTimeMinutes: Int get() = 0
    val saveRecords: Boolean get() = false

    object Default : PingSettings {
        override val url: String = ""
        override val packetSize: Int = 56
        override val count: Int = 5
        override val intervalSeconds: Double = 1.0
        override val urlList: List<String> = emptyList()
        override val intervalMillis: Double = 1000.0
        override val banTimeMinutes: Int = 0
        override val saveRecords: Boolean = false
    }
}
