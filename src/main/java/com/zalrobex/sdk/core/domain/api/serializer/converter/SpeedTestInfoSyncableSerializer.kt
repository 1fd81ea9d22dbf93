/*
 * Builds the sync JSON for a speed test KPI. EventualDatableKpiSerializer writes the common fields
 * first, and if it returns null the whole result is null. This class then adds the host test id,
 * the origin code, the test point and the config. It also adds whichever of the ping, download and
 * upload results are present. Nested objects use one Gson made by GsonFactory for the listed
 * classes.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingResult
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestKpi
import com.zalrobex.weplansdk.SpeedTestPingStats
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SpeedTestInfoSyncableSerializer : JsonSerializer<SpeedTestKpi> {

    companion object {
        private val eventualKpiSerializer = EventualDatableKpiSerializer()

        /**
         * Created lazily on first use and shared across all instances of this serializer.
         */
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    TestPoint::class.java,
                    SpeedTestConfig::class.java,
                    PingResult::class.java,
                    DownloadSpeedTestStreamResult::class.java,
                    UploadSpeedTestStreamResult::class.java,
                    SpeedTestPingStats::class.java
                )
            )
        }
    }

    fun serializeSpeedTestInfo(speedTestInfo: SpeedTestKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        speedTestInfo?.let {
            (eventualKpiSerializer.serialize(speedTestInfo, type, ctx) as JsonObject?)
                ?.apply {
                    // An empty host test id counts as absent, so the key is written only when the
                    // id has text.
                    if (speedTestInfo.getHostTestId().isNotEmpty()) {
                        addProperty("hostTestId", speedTestInfo.getHostTestId())
                    }
                    // origin is written as its serverCode value.
                    addProperty("origin", speedTestInfo.getOrigin().serverCode)
                    add("testPoint", gson.toJsonTree(speedTestInfo.getTestPoint(), TestPoint::class.java))
                    add("config", gson.toJsonTree(speedTestInfo.getConfig(), SpeedTestConfig::class.java))
                    // Each stream result is optional. A null ping, download or upload leaves its
                    // key out, so the object may carry any subset of the three.
                    speedTestInfo.getSpeedTest().getPingResult()?.run { add("ping", gson.toJsonTree(this, SpeedTestPingStats::class.java)) }
                    speedTestInfo.getSpeedTest().getDownloadResult()?.run { add("download", gson.toJsonTree(this, DownloadSpeedTestStreamResult::class.java)) }
                    speedTestInfo.getSpeedTest().getUploadResult()?.run { add("upload", gson.toJsonTree(this, UploadSpeedTestStreamResult::class.java)) }
                }
        }

    /**
     * This is the Gson entry point. It delegates to serializeSpeedTestInfo, which a caller can
     * also use directly.
     */
    override fun serialize(src: SpeedTestKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        serializeSpeedTestInfo(src, type, ctx)

}
