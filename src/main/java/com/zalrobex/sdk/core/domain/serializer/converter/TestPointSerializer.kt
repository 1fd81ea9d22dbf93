/*
 * Converts a speed-test TestPoint to and from JSON. serialize writes the four string getters, and
 * deserialize builds a TestPointJson from the object. The JSON keys do not share the getter names,
 * so the write side and the read side must keep the same pairing. Any key that is missing when the
 * object is read is filled from TestPoint.DefaultTestPoint.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class TestPointSerializer : ItemSerializer<TestPoint> {

    companion object {}

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): TestPoint? {
        return json?.let {
            TestPointJson(it as JsonObject)
        }
    }

    override fun serialize(point: TestPoint?, type: Type, context: JsonSerializationContext): JsonElement? {
        return point?.let {
            JsonObject().apply {
                // Key pairing: getBaseUrl is written as downloadServer, getDownloadPath as
                // downloadUrl, getProvider as uploadProvider and getRegion as uploadRegion.
                // TestPointJson reads the same four keys back into the matching getters.
                addProperty("downloadServer", it.getBaseUrl())
                addProperty("downloadUrl", it.getDownloadPath())
                addProperty("uploadProvider", it.getProvider())
                addProperty("uploadRegion", it.getRegion())
            }
        }
    }

    class TestPointJson(json: JsonObject) : TestPoint {
        /**
         * Each field is read once when the object is built. A missing key takes the matching
         * DefaultTestPoint value, so an empty object {} yields the default test point in full.
         */
        private val downloadServer = json["downloadServer"]?.asString ?: TestPoint.DefaultTestPoint.getBaseUrl()
        private val downloadUrl = json["downloadUrl"]?.asString ?: TestPoint.DefaultTestPoint.getDownloadPath()
        private val uploadProvider = json["uploadProvider"]?.asString ?: TestPoint.DefaultTestPoint.getProvider()
        private val uploadRegion = json["uploadRegion"]?.asString ?: TestPoint.DefaultTestPoint.getRegion()

        override fun getBaseUrl(): String = downloadServer
        override fun getDownloadPath(): String = downloadUrl
        override fun getProvider(): String = uploadProvider
        override fun getRegion(): String = uploadRegion
    }
}
