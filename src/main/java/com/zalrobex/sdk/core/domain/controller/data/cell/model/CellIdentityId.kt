package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.WcdmaCellIdentity

/** The cell id each technology's identity reports (Long.MAX_VALUE when the type has none). */
internal val CellIdentity.cellId: Long
    get() = when (this) {
        is GsmCellIdentity -> cid.toLong()
        is WcdmaCellIdentity -> cellId.toLong()
        is LteCellIdentity -> ci.toLong()
        is NrCellIdentity -> nci()
        is CdmaCellIdentity -> basestationId.toLong()
        else -> Long.MAX_VALUE
    }
