/*
 * Models one radio cell reading as a variant for NR, LTE, WCDMA, GSM or CDMA, or as a single
 * unknown placeholder. Each variant pairs a typed identity with an optional typed signal and
 * optional connection info. The companion's createCell picks the variant from the runtime types of
 * identity and signal. It also converts single cells and lists to and from JSON through one lazily
 * built serializer. Each variant can build a reduced NeighbourCell view of itself, gated by an OS
 * version check, and a separate signal-strength slot can be filled after construction.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CdmaNeighbourIdentity
import com.zalrobex.weplansdk.CdmaNeighbourSignal
import com.zalrobex.weplansdk.CdmaSignalStrength
import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellInfo
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.WcdmaCellSignalStrength
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.reflect.TypeToken

/**
 * IDENTITY is covariant, so every variant can be held as Cell<CellIdentity, CellData?> after a
 * cast. The nullable connection is read only through getConnection, which substitutes Unknown for
 * null.
 */
sealed class Cell<out IDENTITY : CellIdentity, SIGNAL : CellData?>(
    override val identity: IDENTITY,
    override val signal: SIGNAL,
    private val connection: CellConnectionInfo?) : CellInfo {

    companion object {
        /**
         * The serializer is built on the first call that needs it, whether a companion method or
         * serialize(), and is then shared by all cells.
         */
        private val serializer by lazy { GsonFactory.serializer(Cell::class.java) }
        /**
         * The anonymous subclass keeps the generic element type List<Cell<*, *>>, which a plain
         * Class object cannot carry, so list conversion knows what each element is.
         */
        private val listTypeToken = object : TypeToken<List<Cell<*, *>>>() {}

        @Suppress("UNCHECKED_CAST")
        fun createCell(identity: CellIdentity, signal: CellData?, connection: CellConnectionInfo = CellConnectionInfo.Unknown): Cell<CellIdentity, CellData?> {

            return when {
                // If NrCellIdentity ever overlapped another identity type, its position first
                // would decide which cell type is built.
                identity is NrCellIdentity && (signal == null || signal is NrCellSignal) -> NrCell(identity, signal as NrCellSignal?, connection)

                identity is LteCellIdentity && (signal == null || signal is LteCellSignalStrength) ->
                    LteCell(identity, signal as LteCellSignalStrength?, connection)

                identity is WcdmaCellIdentity && (signal == null || signal is WcdmaCellSignalStrength) ->
                    WcdmaCell(identity, signal as WcdmaCellSignalStrength?, connection)

                identity is GsmCellIdentity && (signal == null || signal is GsmCellSignal) ->
                    GsmCell(identity, signal as GsmCellSignal?, connection)

                // CDMA is the last technology tested. Any identity type not listed here, or any
                // mismatched pair, falls through to UnknownCell.
                identity is CdmaCellIdentity && (signal == null || signal is CdmaSignalStrength) ->
                    CdmaCell(identity, signal as CdmaSignalStrength?, connection)

                else -> UnknownCell
            } as Cell<CellIdentity, CellData?>
        }

        @Suppress("UNCHECKED_CAST")
        fun fromJson(json: String?): Cell<CellIdentity, CellData?>? {
            // A null string returns null at once and never forces the serializer to be built.
            return json?.let { serializer.deserialize(it) as Cell<CellIdentity, CellData?>? }
        }

        fun toJson(list: List<Cell<CellIdentity, CellData?>>): String {
            // The type token is passed so the serializer knows the list's element type.
            return serializer.serialize(list, listTypeToken)
        }

        @Suppress("UNCHECKED_CAST")
        fun listFromJson(json: String?): List<Cell<CellIdentity, CellData?>> {
            // A null input or a null result from deserialize both give an empty list, so callers
            // never receive null.
            return json?.let { serializer.deserialize(it, listTypeToken) as List<Cell<CellIdentity, CellData?>>? } ?: emptyList()
        }
    }

    /**
     * This is null when the OS check fails or when the technology builds no neighbour view, which
     * is the case for CDMA and UnknownCell.
     */
    abstract val neighbourCell: NeighbourCell<*, *>?
    private var signalStrength: CellData? = null

    class LteCell(identity: LteCellIdentity, signal: LteCellSignalStrength?, connection: CellConnectionInfo): Cell<LteCellIdentity, LteCellSignalStrength?>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<LteNeighbourIdentity, LteNeighbourSignal>?
            get() {
                // The view is rebuilt on every read and not cached. It keeps only the pci and
                // earfcn of the identity, and its signal is null whenever this cell's signal is
                // null.
                return if(OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    NeighbourCell.LteNeighbourCell(
                        identity = LteCell.LteIdentity(
                            pci = identity.pci,
                            earfcn = identity.earfcn
                        ),
                        signal = signal?.let {
                            // The values copied are those of the signal object at the moment of
                            // the read.
                            LteSignal(
                                rssi = it.rssi(),
                                rsrp = it.rsrp(),
                                rsrq = it.rsrq()
                            )
                        },
                        info = getConnection()
                    )
                } else {
                    null
                }
            }

        override val type: CellType
            get() = CellType.LTE
        /**
         * These are plain immutable holders that return exactly the values passed to their
         * constructors.
         */
        class LteIdentity(private val pci: Int, private val earfcn: Int): LteNeighbourIdentity { override fun pci() = pci; override fun earfcn() = earfcn }
        class LteSignal(private val rssi: Int, private val rsrp: Int, private val rsrq: Int): LteNeighbourSignal { override fun rssi() = rssi; override fun rsrp() = rsrp; override fun rsrq() = rsrq }
    }

    class NrCell(identity: NrCellIdentity, signal: NrCellSignal?, connection: CellConnectionInfo): Cell<NrCellIdentity, NrCellSignal?>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<NrNeighbourIdentity, NrNeighbourSignal>?
            get() {
                // NR needs the isGreaterOrEqualThanQ check, while the LTE, WCDMA and GSM views use
                // the Nougat check.
                return if(OSVersionUtils.isGreaterOrEqualThanQ()) {
                    NeighbourCell.NrNeighbourCell(
                        identity = NrCell.NrIdentity(
                            pci = identity.pci(),
                            nrArfcn = identity.nrArfcn()
                        ),
                        signal = signal?.let {
                            // The SS-based ssRsrp, ssRsrq and ssSinr readings fill the neighbour's
                            // rsrp, rsrq and sinr.
                            NrSignal(
                                rsrp = it.ssRsrp,
                                rsrq = it.ssRsrq,
                                sinr = it.ssSinr
                            )
                        },
                        info = getConnection()
                    )
                } else {
                    null
                }
            }

        override val type: CellType
            get() = CellType.NR
        class NrIdentity(private val pci: Int, private val nrArfcn: Int): NrNeighbourIdentity { override fun pci() = pci; override fun nrArfcn() = nrArfcn }
        class NrSignal(private val rsrp: Int, private val rsrq: Int, private val sinr: Int): NrNeighbourSignal { override fun rsrp() = rsrp; override fun rsrq() = rsrq; override fun sinr() = sinr }
    }

    class WcdmaCell(identity: WcdmaCellIdentity, signal: WcdmaCellSignalStrength?, connection: CellConnectionInfo): Cell<WcdmaCellIdentity, WcdmaCellSignalStrength?>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<WcdmaNeighbourIdentity, WcdmaNeighbourSignal>?
            get() {
                // The identity is reduced to the primary scrambling code, passed as psc, and the
                // uarfcn. The signal is reduced to dbm alone.
                return if(OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    NeighbourCell.WcdmaNeighbourCell(
                        identity = WcdmaCell.WcdmaIdentity(
                            psc = identity.primaryScramblingCode,
                            uarfcn = identity.uarfcn
                        ),
                        signal = signal?.let {
                            WcdmaSignal(
                                dbm = it.dbm
                            )
                        },
                        info = getConnection()
                    )
                } else {
                    null
                }
            }

        override val type: CellType
            get() = CellType.WCDMA
        class WcdmaIdentity(private val psc: Int, private val uarfcn: Int): WcdmaNeighbourIdentity { override fun psc() = psc; override fun uarfcn() = uarfcn }
        class WcdmaSignal(private val dbm: Int): WcdmaNeighbourSignal { override fun dbm() = dbm }
    }

    class GsmCell(identity: GsmCellIdentity, signal: GsmCellSignal?, connection: CellConnectionInfo): Cell<GsmCellIdentity, GsmCellSignal?>(identity, signal, connection) {

        override val neighbourCell: NeighbourCell<GsmNeighbourIdentity, GsmNeighbourSignal>?
            get() {
                // The identity is reduced to bsic and arfcn.
                return if(OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    NeighbourCell.GsmNeighbourCell(
                        identity = GsmCell.GsmIdentity(
                            bsic = identity.bsic,
                            arfcn = identity.arfcn
                        ),
                        signal = signal?.let {
                            // The neighbour's rssi is filled from the cell signal's dbm value.
                            GsmSignal(
                                rssi = it.dbm
                            )
                        },
                        info = getConnection()
                    )
                } else {
                    null
                }
            }

        override val type: CellType
            get() = CellType.GSM
        class GsmIdentity(private val bsic: Int, private val arfcn: Int): GsmNeighbourIdentity { override fun bsic() = bsic; override fun arfcn() = arfcn }
        class GsmSignal(private val rssi: Int): GsmNeighbourSignal { override fun rssi() = rssi }
    }

    class CdmaCell(identity: CdmaCellIdentity, signal: CdmaSignalStrength?, connection: CellConnectionInfo): Cell<CdmaCellIdentity, CdmaSignalStrength?>(identity, signal, connection) {

        /**
         * CDMA never produces a neighbour view, whatever the OS version.
         */
        override val neighbourCell: NeighbourCell<CdmaNeighbourIdentity, CdmaNeighbourSignal>?
            get() = null
        override val type: CellType
            get() = CellType.CDMA
    }

    /**
     * This is a single shared object used as createCell's fallback, so every unknown cell is the
     * same instance. It has an Unknown identity, no signal and an Unknown connection.
     */
    object UnknownCell: Cell<CellIdentity, CellData?>(CellIdentity.Unknown, null, CellConnectionInfo.Unknown) {

        override val neighbourCell: NeighbourCell<CdmaNeighbourIdentity, CdmaNeighbourSignal>?
            get() = null
        override val type: CellType
            get() = CellType.UNKNOWN
    }

    /**
     * The cell id is read from the identity on every access.
     */
    override val cid: Long
        get() = identity.cellId

    /**
     * The date comes from the connection, so a cell built without one reports the date of
     * CellConnectionInfo.Unknown.
     */
    override val date: WeplanDate
        get() = getConnection().date

    /**
     * This never returns null, so callers such as date and the neighbour views need no null check.
     */
    fun getConnection(): CellConnectionInfo {
        return connection ?: CellConnectionInfo.Unknown
    }

    /**
     * The value is stored in a field kept apart from the constructor's signal. The signal property
     * and neighbourCell do not read it; only getSignalStrength does.
     */
    fun setSignalStrength(cellSignalStrength: CellData) {
        signalStrength = cellSignalStrength
    }

    /**
     * This returns null until setSignalStrength has been called. No variant here overrides it.
     */
    open fun getSignalStrength(): CellData? {
        return signalStrength
    }

    abstract val type: CellType

    /**
     * Serialization uses the same shared companion serializer that fromJson and the list methods
     * use.
     */
    open fun serialize(): String {
        return serializer.serialize(this)
    }
}
