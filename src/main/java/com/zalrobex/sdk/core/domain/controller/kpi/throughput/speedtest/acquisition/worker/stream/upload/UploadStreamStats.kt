/*
 * Describes the counters, start time, bytes and headers of one upload stream, and serializes a
 * list of them to JSON with a lazily built serializer.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Header
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface UploadStreamStats {
    val threadCount: Int
    val errorCount: Int
    /**
     * Unlike the other fields, latency is nullable, so a stream may report no latency value.
     */
    val latency: Long?
    val startTimestamp: Long
    val bytes: Long
    val headers: List<Header>

    companion object {
        private val lazySerializer: Lazy<Serializer<UploadStreamStats>> = lazy {
            GsonFactory.getSerializer<UploadStreamStats>()
        }
        private val listTypeToken = object : TypeToken<List<UploadStreamStats>>() {}

        private fun getSerializer(): Serializer<UploadStreamStats> = lazySerializer.value
        fun toJson(list: List<UploadStreamStats>): String = getSerializer().serialize(list, listTypeToken)
    }
}
