package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.SimConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone

class DatableKpiSerializerTest {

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
        assertEquals(TimeZone.getDefault().id, early["tz"].asString)
        assertEquals(26, early["uuid"].asString.length)
        assertTrue(early["uuid"].asString < late["uuid"].asString)
    }
}
