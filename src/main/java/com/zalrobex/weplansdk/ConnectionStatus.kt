/*
 * Maps a cell's connection codes. Unknown sits at Int.MAX_VALUE, and fromValue also returns it for
 * any unlisted code.
 */
package com.zalrobex.weplansdk

/** A cell's link to the device, by the values of android.telephony.CellInfo.CONNECTION_*. */
enum class ConnectionStatus(val value: Int) {
    None(0), PrimaryServing(1), SecondaryServing(2), Unknown(Int.MAX_VALUE);

    companion object {
        fun fromValue(value: Int): ConnectionStatus = values().firstOrNull { it.value == value } ?: Unknown
    }
}
