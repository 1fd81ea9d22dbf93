/*
 * Robolectric tests of Gson conversion for cell data: LTE, GSM and NR identities; LTE, NR and CDMA
 * signals; connection info; cell lists; neighbour lists; the limited cell environment; and a
 * located cell with a user location. Most tests parse JSON, write it back and parse it again, then
 * check which values survive. In the cases checked, an absent numeric field reads as Int.MAX_VALUE
 * and an absent name or location reads as null. A field holding Int.MAX_VALUE, or one left unset,
 * is missing from the written JSON.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.weplansdk.CdmaSignalStrength
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LocatedCellData
import com.zalrobex.weplansdk.createLocatedCellData
import com.zalrobex.weplansdk.LimitedCellEnvironment
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.zalrobex.weplansdk.NeighbourIdentity
import com.zalrobex.weplansdk.NeighbourSignal
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CellSerializerTest {

    /**
     * One Gson built from these seven types serves most tests. The environment and located-cell
     * tests build their own instances for types not in this list.
     */
    private val gson = GsonFactory.create(listOf(GsmCellIdentity::class.java, LteCellIdentity::class.java,
        LteCellSignalStrength::class.java, NrCellSignal::class.java, CdmaSignalStrength::class.java,
        NrCellIdentity::class.java, CellConnectionInfo::class.java))

    @Test
    fun lteIdentityRoundTripKeepsBandsAndOperator() {
        // source 1 reads as CellSource.CellInfo. Only the short operator name is given, so the
        // long name must come back null.
        val json = """{"source":1,"ci":123456,"mcc":214,"mnc":7,"pci":301,"tac":2801,"earfcn":1850,
            "bandwidth":20000,"bands":[3,20],"operatorNameShort":"Op"}"""
        val identity = gson.fromJson(json, LteCellIdentity::class.java)
        val back = gson.fromJson(gson.toJson(identity, LteCellIdentity::class.java), LteCellIdentity::class.java)

        assertEquals(CellSource.CellInfo, back.source)
        assertEquals(123456, back.ci)
        assertEquals(listOf(3, 20), back.bands)
        assertEquals("Op", back.operatorNameShort)
        assertNull(back.operatorNameLong)
    }

    @Test
    fun gsmIdentityWithUnknownCidLeavesOutLocationFields() {
        // No cid is given, so cid reads as Int.MAX_VALUE. lac and arfcn are present in the input,
        // yet the written JSON drops them while mcc stays.
        val json = """{"source":2,"mcc":214,"mnc":1,"lac":100,"arfcn":50,"bsic":3}"""
        val identity = gson.fromJson(json, GsmCellIdentity::class.java)
        val written = gson.toJsonTree(identity, GsmCellIdentity::class.java).asJsonObject

        assertEquals(Int.MAX_VALUE, identity.cid)
        assertEquals(false, written.has("lac"))
        assertEquals(false, written.has("arfcn"))
        assertEquals(214, written["mcc"].asInt)
    }

    @Test
    fun signalRoundTripsKeepCommonAndTechnologyValuesAndDropMissingOnes() {
        // source 3 reads as SignalStrength. cqi holds Int.MAX_VALUE and rssnr is absent, and
        // neither appears in the written JSON.
        val lte = gson.fromJson("""{"source":3,"dbm":-95,"asuLevel":45,"rsrp":-95,"rsrq":-11,"cqi":2147483647}""",
            LteCellSignalStrength::class.java)
        val lteJson = gson.toJsonTree(lte, LteCellSignalStrength::class.java).asJsonObject
        assertEquals(CellSource.SignalStrength, lte.source)
        assertEquals(-95, lteJson["dbm"].asInt)
        assertEquals(-11, lteJson["rsrq"].asInt)
        assertEquals(false, lteJson.has("cqi"))
        assertEquals(false, lteJson.has("rssnr"))

        // csiRsrp is not given, so after the round trip it reads as Int.MAX_VALUE.
        val nr = gson.fromJson("""{"source":1,"dbm":-80,"ssRsrp":-80,"ssSinr":12,"timingAdvanceMicros":4}""", NrCellSignal::class.java)
        val nrBack = gson.fromJson(gson.toJson(nr, NrCellSignal::class.java), NrCellSignal::class.java)
        assertEquals(-80, nrBack.ssRsrp)
        assertEquals(12, nrBack.ssSinr)
        assertEquals(4, nrBack.timingAdvanceMicros)
        assertEquals(Int.MAX_VALUE, nrBack.csiRsrp)

        // The given CDMA values are written under their own keys. The absent evdoDbm is not
        // written.
        val cdma = gson.fromJson("""{"source":1,"cdmadbm":-90,"evdoSnr":6}""", CdmaSignalStrength::class.java)
        val cdmaJson = gson.toJsonTree(cdma, CdmaSignalStrength::class.java).asJsonObject
        assertEquals(-90, cdmaJson["cdmadbm"].asInt)
        assertEquals(6, cdmaJson["evdoSnr"].asInt)
        assertEquals(false, cdmaJson.has("evdoDbm"))
    }

    @Test
    fun nrSignalRoundTripKeepsTimingAdvanceApartFromAsuLevel() {
        // Only asuLevel 40 and timingAdvance 3 are given, and each must come back in its own field
        // rather than one being stored in the other.
        val nr = gson.fromJson("""{"source":1,"asuLevel":40,"timingAdvance":3}""", NrCellSignal::class.java)
        val nrBack = gson.fromJson(gson.toJson(nr, NrCellSignal::class.java), NrCellSignal::class.java)
        assertEquals(3, nrBack.timingAdvance)
        assertEquals(40, nrBack.asuLevel)
    }

    @Test
    fun nrIdentityAndConnectionRoundTrip() {
        // nci 68719476735 is larger than Int.MAX_VALUE, so it must survive as a Long. tac is
        // absent and reads back as Int.MAX_VALUE.
        val nr = gson.fromJson("""{"source":1,"nci":68719476735,"mcc":214,"mnc":1,"pci":500,"bands":[78],
            "operatorNameLong":"Op"}""", NrCellIdentity::class.java)
        val nrBack = gson.fromJson(gson.toJson(nr, NrCellIdentity::class.java), NrCellIdentity::class.java)
        assertEquals(68719476735L, nrBack.nci())
        assertEquals(listOf(78), nrBack.bands())
        assertEquals("Op", nrBack.operatorNameLong)
        assertNull(nrBack.operatorNameShort)
        assertEquals(Int.MAX_VALUE, nrBack.tac())

        // connectionStatus 1 reads as PrimaryServing, and timestamp 1000 becomes date.millis.
        val connection = gson.fromJson("""{"registered":true,"connectionStatus":1,"timestamp":1000}""", CellConnectionInfo::class.java)
        val connectionBack = gson.fromJson(gson.toJson(connection, CellConnectionInfo::class.java), CellConnectionInfo::class.java)
        assertEquals(true, connectionBack.isRegistered)
        assertEquals(ConnectionStatus.PrimaryServing, connectionBack.connectionStatus)
        assertEquals(1000L, connectionBack.date.millis)
    }

    @Test
    fun cellListRoundTripKeepsTypeConnectionSecondarySignalAndNeighbourView() {
        val identity = gson.fromJson("""{"source":1,"ci":77,"mcc":214,"mnc":7,"pci":301,"earfcn":1850}""", LteCellIdentity::class.java)
        val signal = gson.fromJson("""{"source":1,"dbm":-95,"rsrp":-95,"rsrq":-11,"rssi":-60}""", LteCellSignalStrength::class.java)
        val connection = gson.fromJson("""{"registered":true,"connectionStatus":1,"timestamp":5000}""", CellConnectionInfo::class.java)
        // Setting an NR signal on this LTE cell changes what getSignalStrength returns. The round
        // trip must keep that signal too.
        val lte = Cell.createCell(identity, signal, connection)
        lte.setSignalStrength(gson.fromJson("""{"source":3,"dbm":-81,"ssRsrp":-81}""", NrCellSignal::class.java))

        // Cell.UnknownCell in the list comes back with type UNKNOWN.
        val back = Cell.listFromJson(Cell.toJson(listOf(lte, Cell.UnknownCell)))

        assertEquals(listOf(CellType.LTE, CellType.UNKNOWN), back.map { it.type })
        assertEquals(77L, back[0].cid)
        assertEquals(5000L, back[0].date.millis)
        assertEquals(ConnectionStatus.PrimaryServing, back[0].getConnection().connectionStatus)
        assertEquals(-81, (back[0].getSignalStrength() as NrCellSignal).ssRsrp)
        val neighbour = back[0].neighbourCell!!
        // The neighbour view keeps pci 301 from the identity and rssi -60 from the first LTE
        // signal, even though getSignalStrength now returns the NR signal.
        assertEquals(301, (neighbour.identity as LteNeighbourIdentity).pci())
        assertEquals(-60, (neighbour.signal as LteNeighbourSignal).rssi())
        // A null input gives an empty list, not null.
        assertEquals(emptyList<Cell<*, *>>(), Cell.listFromJson(null))
    }

    /**
     * The casts give every neighbour one element type for the list. They are unchecked, hence the
     * annotation.
     */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun neighbourListRoundTripKeepsCellsWithoutSignalAndReadsUnsupportedOnesAsNull() {
        // The same identity builds one neighbour with a signal and one without.
        val identity = gson.fromJson("""{"source":1,"ci":77,"pci":12,"earfcn":300}""", LteCellIdentity::class.java)
        val withSignal = Cell.createCell(identity, gson.fromJson("""{"source":1,"rsrp":-100,"rsrq":-9}""",
            LteCellSignalStrength::class.java)).neighbourCell as NeighbourCell<NeighbourIdentity, NeighbourSignal>
        val noSignal = Cell.createCell(identity, null).neighbourCell as NeighbourCell<NeighbourIdentity, NeighbourSignal>

        // UnknownNeighbourCell comes back as a null element, which is why cellType is read through
        // a nullable cast.
        val back = NeighbourCell.deserialize(NeighbourCell.serialize(listOf(withSignal, noSignal, NeighbourCell.UnknownNeighbourCell as NeighbourCell<NeighbourIdentity, NeighbourSignal>)))

        assertEquals(listOf(CellType.LTE, CellType.LTE, null), back.map { (it as NeighbourCell<*, *>?)?.cellType })
        assertEquals(300, (back[0].identity as LteNeighbourIdentity).earfcn())
        assertEquals(-9, (back[0].signal as LteNeighbourSignal).rsrq())
        // rssi was not given, so it reads as Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, (back[0].signal as LteNeighbourSignal).rssi())
        // The neighbour without a signal stays without one after the round trip.
        assertNull(back[1].signal)
    }

    @Test
    fun cellEnvironmentKeepsPrimaryAndSecondaryCellsAndReadsAMissingPrimaryAsUnknown() {
        val envGson = GsonFactory.create(listOf(LimitedCellEnvironment::class.java))
        val gsm = Cell.createCell(gson.fromJson("""{"source":1,"mcc":214,"mnc":1,"cid":9,"lac":100}""", GsmCellIdentity::class.java), null)
        val lte = Cell.createCell(gson.fromJson("""{"source":1,"ci":77}""", LteCellIdentity::class.java), null)
        // JSON without a primaryCell reads as an environment whose primary cell has type UNKNOWN,
        // not null.
        val env = envGson.fromJson("""{"secondaryCells":[]}""", LimitedCellEnvironment::class.java)
        assertEquals(CellType.UNKNOWN, env.primaryCell.type)

        // Kotlin delegation takes every other member from the parsed env and overrides only the
        // cells. The writer therefore gets a GSM primary cell and one LTE secondary cell.
        val written = envGson.toJson(object : LimitedCellEnvironment by env {
            override val primaryCell = gsm as Cell<com.zalrobex.weplansdk.CellIdentity, com.zalrobex.weplansdk.CellData>
            override val secondaryCellList = listOf(lte as Cell<com.zalrobex.weplansdk.CellIdentity, com.zalrobex.weplansdk.CellData>)
        }, LimitedCellEnvironment::class.java)
        val back = envGson.fromJson(written, LimitedCellEnvironment::class.java)

        assertEquals(9L, back.primaryCell.cid)
        assertEquals(listOf(CellType.LTE), back.secondaryCellList.map { it.type })
        // No fallback was set, so it reads back as null. The written JSON also has no
        // neighbourCells key.
        assertNull(back.primaryFallbackCell)
        assertEquals(false, written.contains("neighbourCells"))
    }

    @Test
    fun locatedCellKeepsItsUserLocationAndTheLocationGivesItsGeohash() {
        val locatedGson = GsonFactory.create(listOf(LocatedCellData::class.java))
        // Type 1 comes back as GSM. The location carries timestamp 7000 and an accuracy, but no
        // speed and no mock field.
        val json = """{"type":1,"identity":{"source":1,"cid":9},"cellId":9,
            "userLocation":{"latitude":57.64911,"longitude":10.40744,"elapsedTime":10,"timestamp":7000,"accuracy":5.0,"isValid":true}}"""
        val located = locatedGson.fromJson(json, LocatedCellData::class.java)
        val back = locatedGson.fromJson(locatedGson.toJson(located, LocatedCellData::class.java), LocatedCellData::class.java)

        assertEquals(CellType.GSM, back.info.type)
        assertEquals(9L, back.cellId)
        val location = back.userLocation!!
        assertEquals(7000L, location.date.millis)
        assertEquals(true, location.hasAccuracy())
        assertEquals(false, location.hasSpeed())
        // isMock is null rather than false, because the JSON has no mock field.
        assertNull(location.isMock())
        // toGeoHash(11) gives an eleven-character geohash for the stored latitude and longitude.
        assertEquals("u4pruydqqvj", location.toGeoHash(11))

        // When the cell is built with a null location, the written JSON leaves out userLocation.
        val plain = locatedGson.toJsonTree(createLocatedCellData(back.info, null), LocatedCellData::class.java).asJsonObject
        assertEquals(false, plain.has("userLocation"))
    }
}
