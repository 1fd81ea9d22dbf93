/*
 * Checks how the sync serializer writes a network's preferred network mode: as a nested object
 * holding the mode name and one flag for each generation the mode allows.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.weplansdk.NetworkPreference
import com.zalrobex.weplansdk.SyncNetworkInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkSyncNetworkInfoSerializerTest {

    /**
     * A fixed network whose only varying value is the preferred mode code, which is passed to
     * NetworkPreference.get.
     */
    private class Network(private val mode: Int) : SyncNetworkInfo {
        override fun getNci() = 1L
        override fun getOperator() = "21407"
        override fun getOperatorName() = "Op"
        override fun getSimCountryIso() = "es"
        override fun getSimOperator() = "21407"
        override fun getSimOperatorName() = "Op"
        override fun getMcc() = 214
        override fun getMnc() = 7
        override fun getNetworkCoverageAccess() = 6
        override fun getCellCoverageAccess() = 6
        override fun getPreferredNetwork() = NetworkPreference.get(mode)
    }

    @Test
    fun preferredNetworkIsWrittenWithTheGenerationsItsModeAllows() {
        // Mode 24 is expected to be written as NR_LTE, and mode 99, which has no mapping, as
        // Unknown.
        val nrLte = SdkSyncNetworkInfoSerializer().serialize(Network(24), null, null).asJsonObject
        val unknown = SdkSyncNetworkInfoSerializer().serialize(Network(99), null, null).asJsonObject

        val preferred = nrLte.getAsJsonObject("preferredNetwork")
        assertEquals("NR_LTE", preferred["mode"].asString)
        // NR_LTE allows only 5G and 4G, so the 3G and 2G flags are false.
        assertEquals(listOf(true, true, false, false), listOf("has5G", "has4G", "has3G", "has2G").map { preferred[it].asBoolean })
        assertEquals(214, nrLte["mcc"].asInt)
        assertEquals("Unknown", unknown.getAsJsonObject("preferredNetwork")["mode"].asString)
    }
}
