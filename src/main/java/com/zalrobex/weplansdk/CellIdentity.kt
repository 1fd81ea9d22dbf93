package com.zalrobex.weplansdk

/** What every cell identity carries. */
interface CellIdentity {
    val source: CellSource
    val operatorNameShort: String?
    val operatorNameLong: String?
}
