/*
 * Scheduling mode codes; fromInt returns Inexact, the Default, for any code but 0 and 1.
 */
package com.zalrobex.weplansdk

/** How an alarm interval is scheduled. */
enum class IntervalType(val value: Int) {
    Exact(0), Inexact(1);

    companion object {
        val Default = Inexact
        fun fromInt(value: Int): IntervalType = values().firstOrNull { it.value == value } ?: Default
    }
}
