/*
 * Describes a speed-test endpoint by region, base URL, provider and download path. One endpoint
 * converts to and from JSON through a shared serializer created on first use. DefaultTestPoint
 * supplies fixed values for all four properties.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface TestPoint {
    fun getRegion(): String
    fun getBaseUrl(): String
    fun getProvider(): String
    fun getDownloadPath(): String

    fun toJsonString(): String {
        // Serializes this instance with the same serializer that fromJson reads with.
        return getSerializer().serialize(this)
    }

    companion object {
        private val lazySerializer by lazy { GsonFactory.getSerializer<TestPoint>() }
        private val listType = object : TypeToken<List<TestPoint?>?>() {}

        fun fromJson(json: String?): TestPoint? {
            // A null input yields null without touching the serializer.
            return json?.let { getSerializer().deserialize(it) }
        }

        private fun getSerializer(): Serializer<TestPoint> {
            return lazySerializer
        }
    }

    /**
     * A singleton whose getters all return constants.
     */
    object DefaultTestPoint : TestPoint {
        // Host chosen by build environment
        private val CDN_TEST_POINT_URL = when {
            "pro" == "dev" -> "https://dev-cdn-speedtest.vendor.example/"
            "pro" == "pre" -> "https://pre-cdn-speedtest.vendor.example/"
            else -> "https://cdn-speedtest.vendor.example/"
        }

        override fun getRegion(): String = "eu-central-1"
        override fun getBaseUrl(): String = CDN_TEST_POINT_URL
        override fun getProvider(): String = "aws"
        override fun getDownloadPath(): String = "test/download/100MB.bin"
    }
}
