/*
 * Checks that the network-related types survive a write-then-read through their JSON converters:
 * connectivity info, SIM status, Wi-Fi data, device snapshots, service state and Wi-Fi scan
 * snapshots. Most tests parse a fixed JSON string, write the result back out and parse it again,
 * so an assert passes only if both directions agree. A few tests instead inspect the written JSON
 * tree to see which keys the writer adds or leaves out. Missing or unmapped input values are
 * expected to come back as each type's Unknown or empty value rather than failing.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.Capability
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.zalrobex.weplansdk.DataSaverStatus
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.NrState
import com.zalrobex.weplansdk.RadioTechnology
import com.zalrobex.weplansdk.RoamingState
import com.zalrobex.weplansdk.ServiceState2
import com.zalrobex.weplansdk.Orientation
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkPreference
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.SubscriptionType
import com.zalrobex.weplansdk.TransportType
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.WifiSecurity
import com.zalrobex.weplansdk.WifiStandard
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class NetworkSerializerTest {

    /**
     * Shared Gson built by GsonFactory from the two types that the first round-trip tests read
     * through it. The other tests use the types' own deserialize and toJsonString methods, or call
     * a converter directly.
     */
    private val gson = GsonFactory.create(listOf(DataConnectivityInfo::class.java, SimConnectionStatus::class.java))

    @Test
    fun dataConnectivityRoundTrip() {
        // Transport code 1 and capability codes 12 and 16 are expected to read as Wifi, INTERNET
        // and VALIDATED, in that order. linkDownstreamBandwidth comes back as downstreamBandwidth.
        val json = """{"transport":1,
            "capabilities":{"linkDownstreamBandwidth":20000,"linkUpstreamBandwidth":5000,"capabilityList":[12,16]},
            "linkProperties":{"interfaceName":"wlan0","linkAddressList":["10.0.0.2"],"dnsAddressList":["10.0.0.1"],"domains":"lan","mtu":1500}}"""
        val info = gson.fromJson(json, DataConnectivityInfo::class.java)
        // Writes and re-reads the parsed object, so every assert below covers both the reader and
        // the writer.
        val back = gson.fromJson(gson.toJson(info, DataConnectivityInfo::class.java), DataConnectivityInfo::class.java)

        assertEquals(TransportType.Wifi, back.transport)
        assertEquals(20000, back.capabilities.downstreamBandwidth)
        assertEquals(listOf(Capability.INTERNET, Capability.VALIDATED), back.capabilities.capabilities)
        assertEquals("wlan0", back.linkProperties.interfaceName)
        assertEquals(listOf("10.0.0.1"), back.linkProperties.dnsAddressList)
        assertEquals(1500, back.linkProperties.mtu)
    }

    @Test
    fun emptyLinkPropertiesAreLeftOut() {
        // There is no linkProperties key in the input, so the writer is expected to omit the key
        // entirely rather than write an empty object.
        val info = gson.fromJson("""{"transport":0}""", DataConnectivityInfo::class.java)
        assertFalse(gson.toJsonTree(info, DataConnectivityInfo::class.java).asJsonObject.has("linkProperties"))
    }

    @Test
    fun simConnectionStatusRoundTripWithMissingPreferenceAsUnknown() {
        // simCountryIso and preferredNetwork are absent here. After the round trip they are
        // expected as an empty string and NetworkPreference.Unknown.
        val json = """{"subscriptionType":0,"simOperatorName":"Op","simOperator":"21407","networkOperatorName":"Op",
            "networkOperator":"21401","networkCountryIso":"es"}"""
        val status = gson.fromJson(json, SimConnectionStatus::class.java)
        val back = gson.fromJson(gson.toJson(status, SimConnectionStatus::class.java), SimConnectionStatus::class.java)

        assertEquals(SubscriptionType.LocalSim, back.subscriptionType)
        assertEquals("21401", back.networkOperator)
        assertEquals("es", back.networkCountryIso)
        assertEquals("", back.simCountryIso)
        assertEquals(NetworkPreference.Unknown, back.preferredNetwork)
    }

    @Test
    fun wifiDataRoundTripWritesChannelAndBandAndKeepsPacketStatsOnlyWhenComplete() {
        // 5180 MHz is channel 36 of the 5 GHz band. The performance block has all four packet
        // counters but only one average, so the counters are expected back and the averages are
        // not.
        val json = """{"ssid":"home","bssid":"aa:bb","frequency":5180,"linkSpeed":433,"rssi":-60,"wifiProvider":"isp",
            "wifiProviderAsn":"AS9","standard":5,"security":2,
            "performance":{"rxSuccess":10,"txSuccess":9,"txBad":1,"txRetries":2,"rxSuccessfulAvg":1.5}}"""
        val wifi = WifiData.deserialize(json)!!
        // Parsed as a raw tree to check for a key, channel, that the writer adds even though the
        // input has none.
        val written = JsonParser.parseString(wifi.toJsonString()).asJsonObject
        val back = WifiData.deserialize(wifi.toJsonString())!!

        assertEquals(36, written["channel"].asInt)
        assertEquals("aa:bb", back.getWifiBssid())
        assertEquals("AS9", back.getWifiProviderAsn())
        assertEquals(WifiStandard.WS_11AC, back.getStandard())
        assertEquals(WifiSecurity.PSK, back.getSecurity())
        assertEquals(2L, back.getPacketStats()?.txRetries)
        assertNull(back.getPacketAverages())
        assertFalse(back.isEmpty())
    }

    @Test
    fun deviceSnapshotRoundTripKeepsItsStateAndAnUntakenSnapshotIsEmpty() {
        // Every member not overridden is delegated to DeviceSnapshot.Unknown, so only the five
        // overridden values differ from the unknown snapshot.
        val snapshot = object : DeviceSnapshot by DeviceSnapshot.Unknown {
            override val timestamp = WeplanDate(1_600_000_000_000L)
            override val deviceUpMillis = 5_000L
            override val orientation = Orientation.Landscape
            override val dataSaver = DataSaverStatus.Enabled
            override val hostAppActive = true
        }

        // Written through the registered converter: a delegating object would hand toJsonString to Unknown.
        val back = DeviceSnapshot.deserialize(GsonFactory.create(listOf(DeviceSnapshot::class.java)).toJson(snapshot, DeviceSnapshot::class.java))!!
        assertEquals(1_600_000_000_000L, back.timestamp.millis)
        assertEquals(5_000L, back.deviceUpMillis)
        assertEquals(Orientation.Landscape, back.orientation)
        assertEquals(DataSaverStatus.Enabled, back.dataSaver)
        assertEquals(true, back.hostAppActive)
        assertFalse(back.isEmpty())
        // The Unknown snapshot must report empty, while a snapshot carrying real values must not.
        assertEquals(true, DeviceSnapshot.Unknown.isEmpty())
    }

    @Test
    fun serviceStateRoundTripAndUnmappedCodesReadAsUnknown() {
        // As the asserts expect, radio 20 reads as NR, data_coverage 7 as 5G coverage, roaming 3
        // as international and NR state 3 as connected. voice_roaming 99 has no mapping and must
        // read back as RoamingState.Unknown instead of failing.
        val json = """{"data_radio":20,"voice_radio":14,"data_coverage":7,"data_roaming":3,"data_nr_state":3,
            "bandwidth_list":[20000,100000],"carrier_aggregation":true,"channel":632448,"voice_roaming":99}"""
        // Deserializes, writes and deserializes again in one chain. Because of the non-null
        // assertions, a failed read throws here instead of at an assert.
        val back = ServiceState2.deserialize(ServiceState2.deserialize(json)!!.toJsonString())!!

        assertEquals(RadioTechnology.RIL_RADIO_TECHNOLOGY_NR, back.getRadioTechnology())
        assertEquals(CoverageLevel.COVERAGE_5G, back.dataCoverage)
        assertEquals(RoamingState.International, back.dataRoaming)
        assertEquals(RoamingState.Unknown, back.voiceRoaming)
        assertEquals(NrState.Connected, back.nrState)
        assertEquals(listOf(20000, 100000), back.bandwidthList)
        assertEquals(632448, back.channel)
        assertFalse(back.isEmpty())
        assertEquals(true, ServiceState2.Unknown.isEmpty())
    }

    @Test
    fun scanWifiSnapshotRoundTripKeepsTheScanAndCountsTheListWhenNoTotalIsStored() {
        // No totalWifiCount key is stored, so the count read back is expected to be the list
        // length, 1. 2437 MHz is channel 6 of the 2.4 GHz band.
        val json = """{"timestamp":1600000000000,"timezone":"UTC","mobilityStatus":"unknown",
            "wifiScanList":[{"timestamp":1600000000000,"rssi":-70,"frequency":2437,"bssid":"aa:bb","ssid":"cafe","security":2}]}"""
        val serializer = ScanWifiSnapshotSerializer()
        // The serializer is called directly with a null type and context, so its read and write
        // must work without either argument.
        val read = serializer.deserialize(JsonParser.parseString(json), null, null)
        val back = serializer.deserialize(serializer.serialize(read, null, null), null, null)

        assertEquals(1, read.totalWifiCount)
        assertEquals(1_600_000_000_000L, back.date.millis)
        assertEquals("cafe", back.scanWifiList.single().getSsid())
        assertEquals(6, back.scanWifiList.single().getChannel())
        assertEquals(WifiSecurity.PSK, back.scanWifiList.single().getSecurity())
        // The input has no wifiData key, so the connected network stays null after the round trip.
        assertNull(back.wifiData)
    }
}
