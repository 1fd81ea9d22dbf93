/*
 * The GSM fields a cell identity adds.
 */
package com.zalrobex.weplansdk

interface GsmCellIdentity : CellIdentity {
    val mcc: Int
    val mnc: Int
    val cid: Int
    val lac: Int
    val arfcn: Int
    val bsic: Int
}
