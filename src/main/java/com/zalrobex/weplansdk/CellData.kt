/*
 * The signal values that every technology's signal interface extends.
 */
package com.zalrobex.weplansdk

/** A cell's signal: where it was read and its common strength values (Int.MAX_VALUE = none). */
interface CellData {
    val source: CellSource
    val dbm: Int
    val asuLevel: Int
}
