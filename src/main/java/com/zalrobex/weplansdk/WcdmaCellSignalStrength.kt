/*
 * Signal readings of a WCDMA cell: bit error rate, RSSI, RSCP and Ec/No.
 */
package com.zalrobex.weplansdk

/** WCDMA signal values; Int.MAX_VALUE where the radio gave none. */
interface WcdmaCellSignalStrength : CellData {
    val bitErrorRateValue: Int
    val rssiValue: Int
    val rscpValue: Int
    val ecnoValue: Int
}
