/*
 * nci is a Long while the other identifiers are Ints. Bands and additional PLMNs are given as
 * lists.
 */
package com.zalrobex.weplansdk

/** A 5G NR cell's identity; Int.MAX_VALUE / Long.MAX_VALUE where the radio gave none. */
interface NrCellIdentity : CellIdentity {
    val mcc: Int
    val mnc: Int
    fun nci(): Long
    fun nrArfcn(): Int
    fun pci(): Int
    fun tac(): Int
    fun bands(): List<Int>
    fun additionalPlmnList(): List<String>
}
