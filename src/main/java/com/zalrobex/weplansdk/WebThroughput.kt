/*
 * Totals of one page load: the resource count, the total encoded body size and the duration in
 * millis.
 */
package com.zalrobex.weplansdk

interface WebThroughput {
    val resourcesCount: Int
    val encodedBodySizeTotal: Long
    val durationMillis: Long
}
