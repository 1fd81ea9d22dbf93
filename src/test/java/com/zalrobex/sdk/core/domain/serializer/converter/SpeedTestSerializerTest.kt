/*
 * Checks the speed-test converters for ping results, test points, per-stream stats lists, stream
 * results and the whole speed-test config. Each test reads JSON, writes the result and reads it
 * back. It then asserts that the given values survive, that some are renamed or rounded, and that
 * missing keys come back as null, empty or the matching default. It runs under Robolectric, which
 * supplies the Android framework to the JVM test.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadStreamStats
import com.google.gson.reflect.TypeToken
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingResult
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.StreamResult
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.DownloadProfile
import com.zalrobex.weplansdk.StreamSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeedTestSerializerTest {

    /**
     * Only PingResult is registered here; the other tests build their own Gson for the types they
     * use.
     */
    private val gson = GsonFactory.create(listOf(PingResult::class.java))

    @Test
    fun pingResultRoundTripRoundsJitterToThreeDecimals() {
        // Jitter min 1.23456 has five decimals, and the written value is rounded to three, giving
        // 1.235. The latency values already fit and come back unchanged.
        val json = """{"latency":{"min":10.5,"max":30.25,"avg":20.0,"mDev":4.5},
            "jitter":{"min":1.23456,"max":5.0,"avg":2.5},"count":10,"success":9}"""
        val result = gson.fromJson(json, PingResult::class.java)
        val back = gson.fromJson(gson.toJson(result, PingResult::class.java), PingResult::class.java)

        assertEquals(30.25, back.latency.max, 0.0)
        assertEquals(4.5, back.latency.mDev, 0.0)
        assertEquals(1.235, back.jitter.min, 0.0)
        assertEquals(9, back.success)
    }

    @Test
    fun invalidJitterIsWrittenEmptyAndReadsBackAsUnknown() {
        // Jitter min is negative. Although max is given as 2.0, after the round trip it is
        // expected as -1.0, so the jitter is not carried over as given.
        val json = """{"latency":{"min":1.0,"max":1.0,"avg":1.0,"mDev":0.0},
            "jitter":{"min":-1.0,"max":2.0,"avg":1.0},"count":1,"success":1}"""
        val result = gson.fromJson(json, PingResult::class.java)
        val back = gson.fromJson(gson.toJson(result, PingResult::class.java), PingResult::class.java)
        assertEquals(-1.0, back.jitter.max, 0.0)
    }

    @Test
    fun testPointRoundTripThroughItsSerializer() {
        // DefaultTestPoint is written with its own toJsonString and read with TestPoint.fromJson.
        // The non-null assertion requires the read to succeed.
        val point = TestPoint.fromJson(TestPoint.DefaultTestPoint.toJsonString())!!
        assertEquals(TestPoint.DefaultTestPoint.getBaseUrl(), point.getBaseUrl())
        assertEquals(TestPoint.DefaultTestPoint.getDownloadPath(), point.getDownloadPath())
        assertEquals(TestPoint.DefaultTestPoint.getRegion(), point.getRegion())
    }

    @Test
    fun streamStatListsRoundTripWithTheirHeaders() {
        // One Gson with both stats types registered reads the single items and also the lists
        // produced by each type's toJson.
        val statsGson = GsonFactory.create(listOf(DownloadStreamStats::class.java, UploadStreamStats::class.java))
        val download = statsGson.fromJson("""{"streamId":2,"bytes":4096,"timeToFirstByte":30,"headersTime":12,
            "timeBetweenPackagesAverageMicros":1.5,"headers":[{"name":"Server","value":"t"}]}""", DownloadStreamStats::class.java)
        val upload = statsGson.fromJson("""{"streamId":1,"bytes":2048,"timeMillis":5,"headers":[]}""", UploadStreamStats::class.java)

        // A TypeToken supplies the generic List type, which a plain class literal cannot carry, so
        // Gson knows which element type to read.
        val downloads: List<DownloadStreamStats> = statsGson.fromJson(DownloadStreamStats.toJson(listOf(download)),
            object : TypeToken<List<DownloadStreamStats>>() {}.type)
        val uploads: List<UploadStreamStats> = statsGson.fromJson(UploadStreamStats.toJson(listOf(upload)),
            object : TypeToken<List<UploadStreamStats>>() {}.type)

        assertEquals(4096L, downloads[0].bytes)
        // headersTime 12 is expected back as latency, and timeBetweenPackagesAverageMicros 1.5 as
        // speed.
        assertEquals(12L, downloads[0].latency)
        assertEquals(1.5, downloads[0].speed, 0.0)
        assertEquals("Server", downloads[0].headers.single().name)
        assertEquals(2048L, uploads[0].bytes)
        // For uploads, timeMillis 5 comes back as startTimestamp.
        assertEquals(5L, uploads[0].startTimestamp)
        // The upload input gives no latency, so it stays null.
        assertNull(uploads[0].latency)
    }

    @Test
    fun streamResultRoundTripKeepsStatsCellsAndDefaultsForMissingKeys() {
        val resultGson = GsonFactory.create(listOf(StreamResult::class.java))
        // primaryCellEnd, error and serverInfo are absent from this input. They must read back as
        // null, null and an empty string.
        val json = """{"profileName":"4G","stats":{"sum":900,"avg":300.0,"min":100,"max":500,"sdev":1.5,"median":300.0,
            "count":3,"startTimestamp":1000,"endTimestamp":4000,"samplingMillis":250,"rawSnapshotList":[100,300,500]},
            "primaryCellStart":{"type":4,"identity":{"source":1,"ci":77}},
            "secondaryCellListStart":[{"type":1,"identity":{"source":1,"cid":9}}],"dnsLookupTimeMillis":12}"""
        val result = resultGson.fromJson(json, StreamResult::class.java)
        val back = resultGson.fromJson(resultGson.toJson(result, StreamResult::class.java), StreamResult::class.java)

        assertEquals("4G", back.profileName)
        assertEquals(900L, back.stats!!.getSum())
        // endTimestamp 4000 is exposed as endDate.
        assertEquals(4000L, back.stats!!.endDate.millis)
        assertEquals(listOf(100L, 300L, 500L), back.stats!!.rawSnapshotList)
        // Cell type 4 reads as LTE and type 1 as GSM.
        assertEquals(CellType.LTE, back.primaryCellStart!!.type)
        assertEquals(listOf(CellType.GSM), back.secondaryCellListStart.map { it.type })
        assertNull(back.primaryCellEnd)
        assertNull(back.error)
        assertEquals(12L, back.dnsLookupTimeMillis)
        assertEquals("", back.serverInfo)
    }

    @Test
    fun speedTestConfigRoundTripKeepsProfilesAndFillsMissingStreamValuesFromThePhaseDefault() {
        // The profile info names only a wifi profile, and the single download profile sets two
        // stream values. The rest come from SpeedTestConfig.Default and DownloadProfile.Default.
        val json = """{"profileInfo":{"wifi":"fast"},"downloadProfiles":[{"profileName":"fast","parallelStreams":8,"connectTimeout":3000}],
            "uploadProfiles":[],"ping":{"url":"ping.example","count":3},"doUpload":false,"waitTimeMillis":500,
            "downloadHeaderList":["X-Test: 1"],"uploadHeaderList":[]}"""
        val back = SpeedTestConfig.fromJson(SpeedTestConfig.fromJson(json)!!.toJsonString())!!

        assertEquals("fast", back.profileInfo.wifi)
        assertEquals(SpeedTestConfig.Default.profileInfo.coverage4G, back.profileInfo.coverage4G)
        // Cast to StreamSettings because the asserts read stream fields from it; the cast throws
        // if the profile read back is not one.
        val download = back.downloadProfiles.single() as StreamSettings
        assertEquals(8, download.parallelStreams)
        assertEquals(3000, download.connectionSettings.connectTimeout)
        // chunkSize is absent from the input profile, so it must equal the chunk size of the
        // default download profile.
        assertEquals((DownloadProfile.Default as StreamSettings).chunkSize, download.chunkSize)
        assertEquals("ping.example", back.pingSettings.url)
        assertEquals(false, back.doUpload)
        assertEquals(500L, back.waitTimeMillis)
        assertEquals(listOf("X-Test: 1"), back.downloadHeaders)
    }
}
