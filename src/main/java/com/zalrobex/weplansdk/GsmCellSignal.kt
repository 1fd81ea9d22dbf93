/*
 * The GSM readings added to the common signal values.
 */
package com.zalrobex.weplansdk

/** GSM signal values; Int.MAX_VALUE where the radio gave none. */
interface GsmCellSignal : CellData {
    fun signalStrength(): Int
    fun bitErrorRate(): Int
    fun timingAdvance(): Int
}
