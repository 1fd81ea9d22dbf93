/*
 * Splits neighbour identity by radio technology, and each type gives that technology's channel and
 * code values. Unknown is a shared instance that carries no values, and the CDMA type declares
 * nothing of its own.
 */
package com.zalrobex.weplansdk

/** What identifies a neighbour cell; Int.MAX_VALUE where the radio gave none. */
interface NeighbourIdentity {
    object Unknown : NeighbourIdentity
}

interface GsmNeighbourIdentity : NeighbourIdentity {
    fun bsic(): Int
    fun arfcn(): Int
}

interface CdmaNeighbourIdentity : NeighbourIdentity

interface WcdmaNeighbourIdentity : NeighbourIdentity {
    fun psc(): Int
    fun uarfcn(): Int
}

interface LteNeighbourIdentity : NeighbourIdentity {
    fun pci(): Int
    fun earfcn(): Int
}

interface NrNeighbourIdentity : NeighbourIdentity {
    fun nrArfcn(): Int
    fun pci(): Int
}
