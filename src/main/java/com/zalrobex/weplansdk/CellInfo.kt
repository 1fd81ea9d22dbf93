/*
 * Pairs a cell's identity with its signal; a null signal means none came with that read.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** A cell as read at a moment: its identity, its signal (if any), its id and the read date. */
interface CellInfo {
    val identity: CellIdentity
    val signal: CellData?
    val cid: Long
    val date: WeplanDate
}
