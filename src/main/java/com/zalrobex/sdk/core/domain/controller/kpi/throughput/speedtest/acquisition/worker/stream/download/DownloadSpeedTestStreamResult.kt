/*
 * Describes a download speed-test result as a stream result that carries per-stream stats. It
 * converts the result to and from JSON through one serializer, which is built lazily on first use
 * and shared by both directions.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.StreamResult
import com.google.gson.reflect.TypeToken

interface DownloadSpeedTestStreamResult: StreamResult {
    val streamStats: List<DownloadStreamStats>
    fun toJsonString(): String = getSerializer().serialize(this)

    companion object {
        private val lazySerializer: Lazy<Serializer<DownloadSpeedTestStreamResult>> = lazy {
            GsonFactory.serializer(DownloadSpeedTestStreamResult::class.java)
        }
        private val listTypeToken = object : TypeToken<List<DownloadSpeedTestStreamResult>>() {}

        private fun getSerializer(): Serializer<DownloadSpeedTestStreamResult> = lazySerializer.value

        fun fromJsonString(jsonString: String?): DownloadSpeedTestStreamResult? {
            // A null input returns null before the serializer is touched, so this case never
            // builds it.
            jsonString ?: return null

            return getSerializer().deserialize(jsonString)
        }
    }
}
