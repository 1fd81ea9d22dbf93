/*
 * One signal type for each radio technology, split the same way as NeighbourIdentity. The CDMA
 * type declares no values, so it tells only which technology the signal is.
 */
package com.zalrobex.weplansdk

/** A neighbour cell's signal values; Int.MAX_VALUE where the radio gave none. */
interface NeighbourSignal

interface GsmNeighbourSignal : NeighbourSignal {
    fun rssi(): Int
}

interface CdmaNeighbourSignal : NeighbourSignal

interface WcdmaNeighbourSignal : NeighbourSignal {
    fun dbm(): Int
}

interface LteNeighbourSignal : NeighbourSignal {
    fun rssi(): Int
    fun rsrp(): Int
    fun rsrq(): Int
}

interface NrNeighbourSignal : NeighbourSignal {
    fun rsrp(): Int
    fun rsrq(): Int
    fun sinr(): Int
}
