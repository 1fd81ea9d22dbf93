/*
 * Adds the CDMA and EVDO readings to the common signal values of CellData.
 */
package com.zalrobex.weplansdk

/** CDMA and EVDO signal values; Int.MAX_VALUE where the radio gave none. */
interface CdmaSignalStrength : CellData {
    val cdmaDbm: Int
    val cdmaEcio: Int
    val cdmaLevel: Int
    val evdoDbm: Int
    val evdoEcio: Int
    val evdoLevel: Int
    val evdoSnr: Int
}
