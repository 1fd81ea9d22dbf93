/*
 * Base of every cell identity: its source and two nullable operator names.
 */
package com.zalrobex.weplansdk

/** What every cell identity carries. */
interface CellIdentity {
    val source: CellSource
    val operatorNameShort: String?
    val operatorNameLong: String?

    object Unknown : CellIdentity {
        // Both names are null here, so readers of any identity need a null branch.
        override val source: CellSource = CellSource.Unknown
        override val operatorNameShort: String? = null
        override val operatorNameLong: String? = null
    }
}
