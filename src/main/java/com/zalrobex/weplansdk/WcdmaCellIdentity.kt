/*
 * WCDMA cell identity: MCC, MNC, cell id, location area code, primary scrambling code and UARFCN.
 */
package com.zalrobex.weplansdk

interface WcdmaCellIdentity : CellIdentity {
    val mcc: Int
    val mnc: Int
    val cellId: Int
    val locationAreaCode: Int
    val primaryScramblingCode: Int
    val uarfcn: Int
}
