package com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour

import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.CellIdentifier
import com.zalrobex.weplansdk.CellSignalData
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmCellIdentifier
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentifier
import com.zalrobex.weplansdk.LteCellSignal
import com.zalrobex.weplansdk.NrCellIdentifier
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WcdmaCellIdentifier
import com.zalrobex.weplansdk.WcdmaCellSignal
import com.google.gson.reflect.TypeToken

/**
 * Sealed over the four radio technologies plus an unknown case; the private constructor keeps
 * every instance to the subclasses declared here.
 */
sealed class NeighbourCell<CellIdentity: CellIdentifier, CellSignal: CellSignalData>
private constructor(
    val identity: CellIdentity,
    val signal: CellSignal?,
    private val info: CellConnectionInfo?
) {

    abstract val cellType: CellType

    internal class NrNeighbourCell(
        identity: NrCellIdentifier,
        signal: NrCellSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<NrCellIdentifier, NrCellSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.NR
    }

    internal class LteNeighbourCell(
        identity: LteCellIdentifier,
        signal: LteCellSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<LteCellIdentifier, LteCellSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.LTE
    }

    internal class WcdmaNeighbourCell(
        identity: WcdmaCellIdentifier,
        signal: WcdmaCellSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<WcdmaCellIdentifier, WcdmaCellSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.WCDMA
    }

    internal class GsmNeighbourCell(
        identity: GsmCellIdentifier,
        signal: GsmCellSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<GsmCellIdentifier, GsmCellSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.GSM
    }

    object UnknownNeighbourCell: NeighbourCell<CellIdentifier.Unknown, CellSignalData>(
        identity = CellIdentifier.Unknown,
        signal = null,
        info = null
    ) {
        override val cellType: CellType get() = CellType.UNKNOWN
    }

    companion object Factory {

        private val serializer: Serializer<NeighbourCell<*, *>> by lazy { GsonFactory.getSerializer<NeighbourCell<*, *>>() }
        /**
         * The list token keeps the element type at runtime, which Gson needs to rebuild the
         * polymorphic list; serialize and deserialize both go through it.
         */
        val listType = object : TypeToken<List<NeighbourCell<*, *>>>() {}

        /**
         * The casts back to the caller's type parameters go unchecked, so a caller that asks for a
         * specific type and gets the unknown object can fail later with a ClassCastException.
         */
        @Suppress("UNCHECKED_CAST")
        fun <CellIdentity: CellIdentifier, CellSignal: CellSignalData> create(
            identity: CellIdentity,
            signal: CellSignal?,
            info: CellConnectionInfo? = null
        ): NeighbourCell<CellIdentity, CellSignal> {
            // Each branch needs the identity and the signal to be of the same technology; a null
            // signal passes with any identity.
            return when {
                // A mismatched pair, such as an LTE identity with a GSM signal, falls through
                // every branch and yields UnknownNeighbourCell with its info dropped.
                identity is NrCellIdentifier && (signal == null || signal is NrCellSignal) ->
                    NrNeighbourCell(identity, signal as NrCellSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is LteCellIdentifier && (signal == null || signal is LteCellSignal) ->
                    LteNeighbourCell(identity, signal as LteCellSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is WcdmaCellIdentifier && (signal == null || signal is WcdmaCellSignal) ->
                    WcdmaNeighbourCell(identity, signal as WcdmaCellSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is GsmCellIdentifier && (signal == null || signal is GsmCellSignal) ->
                    GsmNeighbourCell(identity, signal as GsmCellSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                else -> UnknownNeighbourCell as NeighbourCell<CellIdentity, CellSignal>
            }
        }

        /**
         * A null input or a null result from the serializer gives an empty list, never null.
         */
        @Suppress("UNCHECKED_CAST")
        fun deserialize(str: String?): List<NeighbourCell<CellIdentifier, CellSignalData>> {
            return str?.let { serializer.deserialize(it, listType) as List<NeighbourCell<CellIdentifier, CellSignalData>>? } ?: emptyList()
        }

        fun serialize(deviceList: List<NeighbourCell<CellIdentifier, CellSignalData>>): String {
            return serializer.serialize(deviceList, listType)
        }
    }
}
