package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.Capability
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.TransportType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NetworkSerializerTest {

    private val gson = GsonFactory.create(listOf(DataConnectivityInfo::class.java))

    @Test
    fun dataConnectivityRoundTrip() {
        val json = """{"transport":1,
            "capabilities":{"linkDownstreamBandwidth":20000,"linkUpstreamBandwidth":5000,"capabilityList":[12,16]},
            "linkProperties":{"interfaceName":"wlan0","linkAddressList":["10.0.0.2"],"dnsAddressList":["10.0.0.1"],"domains":"lan","mtu":1500}}"""
        val info = gson.fromJson(json, DataConnectivityInfo::class.java)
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
        val info = gson.fromJson("""{"transport":0}""", DataConnectivityInfo::class.java)
        assertFalse(gson.toJsonTree(info, DataConnectivityInfo::class.java).asJsonObject.has("linkProperties"))
    }
}
