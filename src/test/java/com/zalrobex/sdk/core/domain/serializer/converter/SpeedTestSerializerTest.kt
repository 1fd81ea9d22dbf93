package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingResult2
import org.junit.Assert.assertEquals
import org.junit.Test

class SpeedTestSerializerTest {

    private val gson = GsonFactory.create(listOf(PingResult2::class.java))

    @Test
    fun pingResultRoundTripRoundsJitterToThreeDecimals() {
        val json = """{"latency":{"min":10.5,"max":30.25,"avg":20.0,"mDev":4.5},
            "jitter":{"min":1.23456,"max":5.0,"avg":2.5},"count":10,"success":9}"""
        val result = gson.fromJson(json, PingResult2::class.java)
        val back = gson.fromJson(gson.toJson(result, PingResult2::class.java), PingResult2::class.java)

        assertEquals(30.25, back.latency.max, 0.0)
        assertEquals(4.5, back.latency.mDev, 0.0)
        assertEquals(1.235, back.jitter.min, 0.0)
        assertEquals(9, back.success)
    }

    @Test
    fun invalidJitterIsWrittenEmptyAndReadsBackAsUnknown() {
        val json = """{"latency":{"min":1.0,"max":1.0,"avg":1.0,"mDev":0.0},
            "jitter":{"min":-1.0,"max":2.0,"avg":1.0},"count":1,"success":1}"""
        val result = gson.fromJson(json, PingResult2::class.java)
        val back = gson.fromJson(gson.toJson(result, PingResult2::class.java), PingResult2::class.java)
        assertEquals(-1.0, back.jitter.max, 0.0)
    }

    @Test
    fun testPointRoundTripThroughItsSerializer() {
        val point = TestPoint.fromJson(TestPoint.DefaultTestPoint.toJsonString())!!
        assertEquals(TestPoint.DefaultTestPoint.getBaseUrl(), point.getBaseUrl())
        assertEquals(TestPoint.DefaultTestPoint.getDownloadPath(), point.getDownloadPath())
        assertEquals(TestPoint.DefaultTestPoint.getRegion(), point.getRegion())
    }
}
