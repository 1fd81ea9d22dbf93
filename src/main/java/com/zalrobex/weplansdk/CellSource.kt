/*
 * Maps stored cell source codes; fromValue turns unlisted codes, such as 5, into Unknown.
 */
package com.zalrobex.weplansdk

/** Where a cell's data was read from. */
enum class CellSource(val value: Int) {
    Unknown(0), CellInfo(1), CellLocation(2), SignalStrength(3), ServiceState(4);

    companion object {
        fun fromValue(value: Int): CellSource = values().firstOrNull { it.value == value } ?: Unknown
    }
}
