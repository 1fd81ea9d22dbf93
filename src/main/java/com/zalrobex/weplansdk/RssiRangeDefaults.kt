/*
 * Lists the dBm ranges for each cell technology and for wifi. Its companion gives one range that
 * covers every Int.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.kpi.cell.data.settings.DbmRanges

interface RssiRangeDefaults {
    val nrDbmRanges: DbmRanges
    val lteDbmRanges: DbmRanges
    val wcdmaRscpRanges: DbmRanges
    val wcdmaRssiRanges: DbmRanges
    val gsmDbmRanges: DbmRanges
    val cdmaDbmRanges: DbmRanges
    val wifiRssiRanges: DbmRanges

    companion object {
        /** The one range covering every value, used when no ranges are configured. */
        fun getDefaultRange(): IntRange = IntRange(Int.MIN_VALUE, Int.MAX_VALUE)

        /** The dBm bounds cell readings are kept in when no ranges are configured: the default range. */
        fun getDefaultCellRange(): RssiRange = object : RssiRange {
            // Each call builds the range again, so the start is Int.MIN_VALUE and the end is
            // Int.MAX_VALUE, and any reading falls inside.
            override fun getStart(): Int = getDefaultRange().first
            override fun getEnd(): Int = getDefaultRange().last
        }
    }
}
