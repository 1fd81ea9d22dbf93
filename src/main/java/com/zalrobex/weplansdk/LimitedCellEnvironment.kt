/*
 * The cells known at a moment. Only the fallback cell may be absent, and either list can be empty.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell

/** The cells seen at a moment: the serving one, its fallback, secondary and neighbour cells. */
interface LimitedCellEnvironment {
    val primaryCell: Cell<CellIdentity, CellData>
    val primaryFallbackCell: Cell<CellIdentity, CellData>?
    val secondaryCellList: List<Cell<CellIdentity, CellData>>
    val neighbourCellList: List<Cell<CellIdentity, CellData>>
}
