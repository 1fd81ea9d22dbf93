/*
 * Round-trips the cell map and VPN status records through their JSON parsers and writers.
 */
package app.background

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LocationJsonTest {

    @Test
    fun cellMapKeepsOnlyArrayValuesAndWritesThemBack() {
        // Non-array values such as "x":5 are dropped, and "gsm", which is left with no arrays,
        // disappears entirely.
        val record = CellJsonKt.parseCellMap("""{"lte":{"262":["1","2"],"x":5},"gsm":{"y":3}}""")!!

        assertEquals(mapOf("lte" to mapOf("262" to listOf("1", "2"))), record.map)
        assertEquals("""{"lte":{"262":["1","2"]}}""", CellJsonKt.toJson(record).toString())
    }

    @Test
    fun vpnStatusRoundTripAndEmptyInput() {
        val record = VpnStatusJsonKt.parseVpnStatus("""{"country":"AT","city":"Wien","vpn_status":1,"timestamp":5}""")!!

        // The whole string is compared, so writing must reproduce the input's field order exactly.
        assertEquals("""{"country":"AT","city":"Wien","vpn_status":1,"timestamp":5}""", VpnStatusJsonKt.toJson(record).toString())
        // A timestamp alone counts as empty.
        assertNull(VpnStatusJsonKt.parseVpnStatus("""{"timestamp":5}"""))
    }
}
