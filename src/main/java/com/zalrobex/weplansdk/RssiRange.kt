/*
 * The default cell range in RssiRangeDefaults implements this and spans the whole Int range.
 */
package com.zalrobex.weplansdk

/** Lower and upper dBm bound of a signal range. */
interface RssiRange {
    fun getStart(): Int
    fun getEnd(): Int
}
