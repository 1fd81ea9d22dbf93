/*
 * Describes an upload speed-test result as a stream result that carries per-stream stats. It
 * converts the result to and from JSON through one serializer, which is built lazily on first use
 * and shared by both directions.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.StreamResult
import com.google.gson.reflect.TypeToken

interface UploadSpeedTestStreamResult : StreamResult {
    val streamStats: List<UploadStreamStats>
    fun toJsonString(): String = getSerializer().serialize(this)

    companion object {
        private val lazySerializer: Lazy<Serializer<UploadSpeedTestStreamResult>> = lazy {
            GsonFactory.serializer(UploadSpeedTestStreamResult::class.java)
        }
        private val listTypeToken = object : TypeToken<List<UploadSpeedTestStreamResult>>() {}

        private fun getSerializer(): Serializer<UploadSpeedTestStreamResult> = lazySerializer.value

        fun fromJsonString(jsonString: String?): UploadSpeedTestStreamResult? {
            // A null input returns null before the serializer is touched, so this case never
            // builds it.
            jsonString ?: return null
            return getSerializer().deserialize(jsonString)
        }
    }
}
