/*
 * fromValue matches the stored name exactly. Every string, including "unknown" itself, gives
 * UNKNOWN, because UNKNOWN is the only constant.
 */
package com.zalrobex.weplansdk

/** How the device was moving during a wifi scan, stored by its name. */
enum class Mobility(val value: String) {
    UNKNOWN("unknown");

    companion object {
        fun fromValue(value: String): Mobility = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
