/*
 * Models a neighbouring cell as one of four radio-technology subtypes or a shared unknown
 * singleton, each pairing an identity with an optional signal and optional connection info. The
 * factory picks the subtype by checking that the identity and any non-null signal belong to the
 * same technology, and falls back to the unknown object otherwise. Lists of cells are turned into
 * strings and back by a lazily built Gson-backed serializer that always uses the same list type
 * token.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour

import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.NeighbourIdentity
import com.zalrobex.weplansdk.NeighbourSignal
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.reflect.TypeToken

/**
 * The constructor is private, so instances come only from the nested subclasses, normally through
 * create.
 */
sealed class NeighbourCell<CellIdentity: NeighbourIdentity, CellSignal: NeighbourSignal>
private constructor(
    val identity: CellIdentity,
    val signal: CellSignal?,
    private val info: CellConnectionInfo?
) {

    /**
     * Each subclass returns a fixed constant from a getter, so the type adds no backing field.
     */
    abstract val cellType: CellType

    internal class NrNeighbourCell(
        identity: NrNeighbourIdentity,
        signal: NrNeighbourSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<NrNeighbourIdentity, NrNeighbourSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.NR
    }

    internal class LteNeighbourCell(
        identity: LteNeighbourIdentity,
        signal: LteNeighbourSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<LteNeighbourIdentity, LteNeighbourSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.LTE
    }

    internal class WcdmaNeighbourCell(
        identity: WcdmaNeighbourIdentity,
        signal: WcdmaNeighbourSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<WcdmaNeighbourIdentity, WcdmaNeighbourSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.WCDMA
    }

    internal class GsmNeighbourCell(
        identity: GsmNeighbourIdentity,
        signal: GsmNeighbourSignal?,
        info: CellConnectionInfo?
    ): NeighbourCell<GsmNeighbourIdentity, GsmNeighbourSignal>(identity, signal, info) {
        override val cellType: CellType get() = CellType.GSM
    }

    /**
     * A single shared instance with no signal or info; create returns it for every unmatched
     * input, cast to whatever type parameters the caller asked for.
     */
    object UnknownNeighbourCell: NeighbourCell<NeighbourIdentity.Unknown, NeighbourSignal>(
        identity = NeighbourIdentity.Unknown,
        signal = null,
        info = null
    ) {
        override val cellType: CellType get() = CellType.UNKNOWN
    }

    companion object Factory {

        /**
         * The serializer is built on the first call to serialize or deserialize, not when the
         * companion loads.
         */
        private val serializer: Serializer<NeighbourCell<*, *>> by lazy { GsonFactory.getSerializer<NeighbourCell<*, *>>() }
        /**
         * This token tells the serializer the element type of the list, and both directions share
         * it.
         */
        val listType = object : TypeToken<List<NeighbourCell<*, *>>>() {}

        @Suppress("UNCHECKED_CAST")
        fun <CellIdentity: NeighbourIdentity, CellSignal: NeighbourSignal> create(
            identity: CellIdentity,
            signal: CellSignal?,
            info: CellConnectionInfo? = null
        ): NeighbourCell<CellIdentity, CellSignal> {
            // Branches are tried in order, and a null signal fits any branch. For example, an LTE
            // identity with a null signal gives an LteNeighbourCell with no signal. An LTE
            // identity paired with a GSM signal, or an identity of any other type, falls through
            // to UnknownNeighbourCell.
            return when {
                identity is NrNeighbourIdentity && (signal == null || signal is NrNeighbourSignal) ->
                    NrNeighbourCell(identity, signal as NrNeighbourSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is LteNeighbourIdentity && (signal == null || signal is LteNeighbourSignal) ->
                    LteNeighbourCell(identity, signal as LteNeighbourSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is WcdmaNeighbourIdentity && (signal == null || signal is WcdmaNeighbourSignal) ->
                    WcdmaNeighbourCell(identity, signal as WcdmaNeighbourSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                identity is GsmNeighbourIdentity && (signal == null || signal is GsmNeighbourSignal) ->
                    GsmNeighbourCell(identity, signal as GsmNeighbourSignal?, info) as NeighbourCell<CellIdentity, CellSignal>
                else -> UnknownNeighbourCell as NeighbourCell<CellIdentity, CellSignal>
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun deserialize(str: String?): List<NeighbourCell<NeighbourIdentity, NeighbourSignal>> {
            // A null input string and a null serializer result both give an empty list; the
            // unchecked cast only restores the element type parameters for the caller.
            return str?.let { serializer.deserialize(it, listType) as List<NeighbourCell<NeighbourIdentity, NeighbourSignal>>? } ?: emptyList()
        }

        /**
         * Uses the same list token as deserialize, so its output can be read back by it.
         */
        fun serialize(deviceList: List<NeighbourCell<NeighbourIdentity, NeighbourSignal>>): String {
            return serializer.serialize(deviceList, listType)
        }
    }
}
