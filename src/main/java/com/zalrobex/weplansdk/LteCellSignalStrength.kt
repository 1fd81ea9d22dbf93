/*
 * Each reading is a plain Int returned by a method, so a missing value has to be checked against
 * the sentinel rather than against null.
 */
package com.zalrobex.weplansdk

/** LTE signal values; Int.MAX_VALUE where the radio gave none. */
interface LteCellSignalStrength : CellData {
    fun signalStrength(): Int
    fun rsrp(): Int
    fun rsrq(): Int
    fun rssnr(): Int
    fun cqi(): Int
    fun timingAdvance(): Int
    fun rssi(): Int
}
