/*
 * Alarm and sync timing settings; Default gives a 15-minute interval with zero sync delays and
 * deadline.
 */
package com.zalrobex.weplansdk

interface AlarmSettings {
    val intervalMinutes: Int
    val intervalType: IntervalType
    val syncFirstDelayMillis: Long
    val syncDefaultDelayMillis: Long
    val syncDeadlineMillis: Long

    /**
     * All three sync timings are 0 ms here.
     */
    object Default : AlarmSettings {
        override val intervalMinutes: Int = 15
        override val intervalType: IntervalType = IntervalType.Default
        override val syncFirstDelayMillis: Long = 0L
        override val syncDefaultDelayMillis: Long = 0L
        override val syncDeadlineMillis: Long = 0L
    }
}
