/*
 * Pairs a read cell with the user's location at that time; createLocatedCellData builds the pair
 * and passes the cell's id through.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable

/** A cell together with where the user was when it was read. */
interface LocatedCellData {
    val info: Cell<CellIdentity, CellData>
    val userLocation: LocationReadable?
    val cellId: Long
}

fun createLocatedCellData(cell: Cell<CellIdentity, CellData>, userLocation: LocationReadable?): LocatedCellData =
    object : LocatedCellData {
        override val info: Cell<CellIdentity, CellData> = cell
        override val userLocation: LocationReadable? = userLocation
        // A getter, so it reads cell.cid on every access instead of storing it.
        override val cellId: Long get() = cell.cid
    }
