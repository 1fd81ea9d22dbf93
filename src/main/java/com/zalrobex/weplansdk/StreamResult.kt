/*
 * Outcome of one speed-test stream: stats and error, both nullable, plus the serving and secondary
 * cells at the stream's start and end, the DNS lookup time and the server info.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell

/** What a speed-test stream gave: its profile, stats or error, and the cells at start and end. */
interface StreamResult {
    val profileName: String
    val stats: StreamStats?
    val error: StreamError?
    val primaryCellStart: Cell<CellIdentity, CellData>?
    val secondaryCellListStart: List<Cell<CellIdentity, CellData>>
    /**
     * Cells are typed with the generic CellIdentity and CellData, so a cell of any technology fits
     * here.
     */
    val primaryCellEnd: Cell<CellIdentity, CellData>?
    val secondaryCellListEnd: List<Cell<CellIdentity, CellData>>
    val dnsLookupTimeMillis: Long
    val serverInfo: String
}
