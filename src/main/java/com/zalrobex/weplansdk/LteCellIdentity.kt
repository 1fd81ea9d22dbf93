/*
 * The LTE cell's identity values as Ints, with its bands given as a list.
 */
package com.zalrobex.weplansdk

interface LteCellIdentity : CellIdentity {
    val mcc: Int
    val mnc: Int
    val ci: Int
    val pci: Int
    val tac: Int
    val earfcn: Int
    val bandwidth: Int
    val bands: List<Int>
}
