/*
 * Describes the measurements of one download stream, such as timings, bytes, speed, jitter,
 * headers and status code. A list of them is serialized to JSON by a serializer that is built
 * lazily on first use.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Header
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface DownloadStreamStats {
    val threadCount: Int
    val errorCount: Int
    val startTimestamp: Long
    val endTimestamp: Long
    val speed: Double
    val elapsedTime: Long
    val latency: Long
    val bytes: Long
    val headers: List<Header>
    val timeToFirstByte: Long
    val jitter: Double
    val duration: Long
    val statusCode: Int
    val waitTime: Long

    companion object {
        private val lazySerializer: Lazy<Serializer<DownloadStreamStats>> = lazy {
            GsonFactory.getSerializer<DownloadStreamStats>()
        }
        private val listTypeToken = object : TypeToken<List<DownloadStreamStats>>() {}

        private fun getSerializer(): Serializer<DownloadStreamStats> = lazySerializer.value

        /**
         * The list type token passes the full generic type to the serializer, which the erased
         * List class alone does not carry.
         */
        fun toJson(list: List<DownloadStreamStats>): String =
            getSerializer().serialize(list, listTypeToken)

    }
}
