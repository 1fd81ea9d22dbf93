/*
 * Ties a call state and a serving cell to a date; Default stands in when none was read.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.utils.date.WeplanDate

/** A call's moment: when, the call state and the serving cell. */
interface CallDimension {
    val date: WeplanDate
    val callStatus: CallStatus
    val cell: Cell<CellIdentity2, CellData>

    companion object {
        /** Nothing known: epoch, unknown call state, unknown cell. */
        val Default: CallDimension = object : CallDimension {
            override val date: WeplanDate = WeplanDate(0L)
            override val callStatus: CallStatus = CallStatus.Unknown
            // Generic types are erased at run time, so this cast to Cell<CellIdentity2, CellData>
            // can't be checked; the warning is silenced for that reason.
            @Suppress("UNCHECKED_CAST")
            override val cell: Cell<CellIdentity2, CellData> = Cell.UnknownCell as Cell<CellIdentity2, CellData>
        }
    }
}
