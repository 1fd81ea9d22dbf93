/*
 * Checks the two analytics event converters on one event. The local converter must write and read
 * the event back with its name, date and ordered typed params intact. The remote one must flatten
 * the params into a name-to-value object and write the time in microseconds.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.local

import com.zalrobex.sdk.core.repository.analytics.datasource.remote.RemoteAnalyticsEventSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.EventParam
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class SdkAnalyticsEventSerializerTest {

    private val event = object : AnalyticsEvent {
        override val name = "sdk_sync"
        @Suppress("UNCHECKED_CAST")
        override val params = listOf(EventParam.StringParam("kind", "cell"), EventParam.LongParam("count", 3L)) as List<EventParam<Any>>
        override val date = WeplanDate(1_500L)
    }

    @Test
    fun storedEventRoundTripsAndRemoteFormFlattensParamsWithMicroseconds() {
        val local = GsonBuilder().registerTypeHierarchyAdapter(AnalyticsEvent::class.java, SdkAnalyticsEventSerializer()).create()
        val back = local.fromJson(local.toJson(event, AnalyticsEvent::class.java), AnalyticsEvent::class.java)
        assertEquals("sdk_sync", back.name)
        assertEquals(1_500L, back.date.millis)
        assertEquals(listOf("kind" to "cell", "count" to 3L), back.params.map { it.key to it.value })

        val remote = RemoteAnalyticsEventSerializer().serialize(event, null, null) as JsonObject
        assertEquals("cell", remote.getAsJsonObject("params")["kind"].asString)
        assertEquals(3L, remote.getAsJsonObject("params")["count"].asLong)
        // 1,500 ms times 1,000 gives 1,500,000 microseconds.
        assertEquals(1_500_000L, remote["timestamp_micros"].asLong)
    }
}
