/*
 * Calls two Gson serializers directly, passing null for the type and the context.
 * DatableKpiSerializer writes a Datable's date under caller-chosen keys together with a generated
 * uuid. MarketShareSerializer writes the apps and events lists and includes app names only when
 * the report asks for them.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AppMarketShareReadable
import com.zalrobex.weplansdk.AppState
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.InstallType
import com.zalrobex.weplansdk.MarketAppEvent
import com.zalrobex.weplansdk.MarketShareReadable
import com.zalrobex.weplansdk.NetworkType
import com.zalrobex.weplansdk.SimConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone

class DatableKpiSerializerTest {

    /**
     * The key names ts and tz are passed in, and the test checks that the output uses exactly
     * those keys.
     */
    private fun write(millis: Long) = DatableKpiSerializer("ts", "tz")
        .serialize(object : Datable {
            override val date = WeplanDate(millis)
            override val simConnectionStatus = SimConnectionStatus.Unknown
        }, null, null)!!.asJsonObject

    @Test
    fun writesDateUnderTheGivenKeysWithAnIdOrderedByDate() {
        val early = write(1_600_000_000_000L)
        val late = write(1_600_000_000_001L)

        assertEquals(1_600_000_000_000L, early["ts"].asLong)
        // The timezone written is the id of the JVM default zone.
        assertEquals(TimeZone.getDefault().id, early["tz"].asString)
        // The uuid is 26 characters long and sorts in date order: two dates 1 ms apart give ids
        // where the earlier one compares lower.
        assertEquals(26, early["uuid"].asString.length)
        assertTrue(early["uuid"].asString < late["uuid"].asString)
    }

    @Test
    fun marketShareWritesAppsWithoutNamesUnlessAskedAndEventsAsCodes() {
        fun report(sendNames: Boolean) = object : MarketShareReadable {
            override val date = WeplanDate(1_000L)
            override val appMarketShareList = listOf(object : AppMarketShareReadable {
                override val packageName = "com.example.app"
                override val appName = "Example"
                override val installType = InstallType.User
            })
            override val marketAppEventList = listOf(object : MarketAppEvent {
                override val packageName = "com.example.app"
                override val appState = AppState.Installed
                override val connection = NetworkType.WIFI
                override val network = CoverageLevel.COVERAGE_4G
            })
            override fun shouldSendAppName() = sendNames
        }

        val hidden = MarketShareSerializer().serialize(report(false), null, null)!!.asJsonObject
        val app = hidden.getAsJsonArray("apps")[0].asJsonObject
        // With shouldSendAppName false, appName is left out of each app object.
        assertFalse(app.has("appName"))
        // installType is written as a number, and InstallType.User gives 1.
        assertEquals(1, app["installType"].asInt)
        val event = hidden.getAsJsonArray("events")[0].asJsonObject
        // The event's connection is written under connectionType, as the NetworkType's value.
        assertEquals(NetworkType.WIFI.value, event["connectionType"].asInt)
        assertEquals(1_000L, hidden["timestamp"].asLong)
        // The same report with names turned on adds appName to the app.
        val named = MarketShareSerializer().serialize(report(true), null, null)!!.asJsonObject
        assertEquals("Example", named.getAsJsonArray("apps")[0].asJsonObject["appName"].asString)
    }
}
