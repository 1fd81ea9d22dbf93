/*
 * Links each stored technology code to the interfaces its identity and signal are read into, with
 * one pair for serving cells and one for neighbour cells. A code with no technology falls back to
 * UNKNOWN. UNKNOWN's classes are the base interfaces that every technology shares.
 */
package com.zalrobex.weplansdk

/**
 * A cell's radio technology, with the interfaces its identity and signal are read into, both for
 * a serving cell ([classes]) and for a neighbour cell ([neighbourClasses]).
 */
enum class CellType(val value: Int, val classes: Classes, val neighbourClasses: Classes) {
    UNKNOWN(0, Classes(CellIdentity::class.java, CellData::class.java), Classes(NeighbourIdentity::class.java, NeighbourSignal::class.java)),
    GSM(1, Classes(GsmCellIdentity::class.java, GsmCellSignal::class.java), Classes(GsmNeighbourIdentity::class.java, GsmNeighbourSignal::class.java)),
    CDMA(2, Classes(CdmaCellIdentity::class.java, CdmaSignalStrength::class.java), Classes(CdmaNeighbourIdentity::class.java, CdmaNeighbourSignal::class.java)),
    WCDMA(3, Classes(WcdmaCellIdentity::class.java, WcdmaCellSignalStrength::class.java), Classes(WcdmaNeighbourIdentity::class.java, WcdmaNeighbourSignal::class.java)),
    LTE(4, Classes(LteCellIdentity::class.java, LteCellSignalStrength::class.java), Classes(LteNeighbourIdentity::class.java, LteNeighbourSignal::class.java)),
    NR(5, Classes(NrCellIdentity::class.java, NrCellSignal::class.java), Classes(NrNeighbourIdentity::class.java, NrNeighbourSignal::class.java));

    /**
     * Holds Class objects, not instances, so a caller holding only the code can get the interfaces
     * for that technology.
     */
    class Classes(val identityClass: Class<*>, val signalClass: Class<*>)

    companion object {
        /**
         * An unlisted code, such as 6, gives UNKNOWN and with it the base CellIdentity and
         * CellData interfaces.
         */
        fun fromValue(value: Int): CellType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
