/*
 * from turns a stored code back into a status. UNKNOWN, with code -1, is the only constant, so
 * every code, -1 included, gives UNKNOWN.
 */
package com.zalrobex.weplansdk

/** How the device was moving during a reading, stored by its code. */
enum class MobilityStatus(val value: Int) {
    UNKNOWN(-1);

    companion object {
        fun from(value: Int): MobilityStatus = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
