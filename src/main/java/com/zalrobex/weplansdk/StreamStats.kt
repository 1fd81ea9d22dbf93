/*
 * Extends the session throughput statistics with the stream's start and end dates, its sampling
 * interval in millis and the raw samples taken.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** A speed-test stream's throughput over its run, with its time span and raw samples. */
interface StreamStats : ThroughputSessionStats {
    val startDate: WeplanDate
    val endDate: WeplanDate
    val samplingMillis: Long
    val rawSnapshotList: List<Long>

    object Defaults {
        /** No sampling interval known (0). */
        const val samplingMillis: Long = 0L
    }
}
