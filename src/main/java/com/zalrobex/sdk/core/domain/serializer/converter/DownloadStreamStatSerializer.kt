/*
 * Converts download stream statistics to and from JSON with Gson. serialize writes each property
 * under a fixed key and writes the header list through a private Gson instance that routes every
 * Header through HeaderSerializer. deserialize wraps the object in JsonDownloadStreamStats, which
 * reads the same keys back. The keys differ from the property names, so a key changed on one side
 * must be changed on the other for values to round-trip.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.Header
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DownloadStreamStatSerializer : ItemSerializer<DownloadStreamStats> {

    companion object {
        /**
         * Captures the generic List<Header> type, which a class literal cannot express, so Gson
         * knows the element type of the header list in both directions.
         */
        private val headerListType: Type = object : TypeToken<List<Header>>() {}.type
        /**
         * A hierarchy adapter makes Gson use HeaderSerializer for any implementation of Header,
         * not only for one concrete class.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(Header::class.java, HeaderSerializer())
            .create()
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DownloadStreamStats? {
        // A null element yields null, and a non-object element throws ClassCastException.
        return json?.let { JsonDownloadStreamStats(it as JsonObject) }
    }

    override fun serialize(
        item: DownloadStreamStats?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return item?.run {
            JsonObject().apply {
                // Each property goes under the key that JsonDownloadStreamStats reads it from. For
                // example, threadCount is written under "streamId" and errorCount under "chunkId".
                addProperty("streamId", threadCount)
                addProperty("chunkId", errorCount)

                addProperty("timeToFirstByte", timeToFirstByte)
                addProperty("timeToLastByte", endTimestamp)
                addProperty("bytes", bytes)

                add("headers", gson.toJsonTree(headers, headerListType))
                addProperty("headersTime", latency)

                addProperty("slowStartTime", duration)

                addProperty("packagesCount", statusCode)
                addProperty("timeBetweenPackagesSumMicros", elapsedTime)
                addProperty("timeBetweenPackagesAverageMicros", speed)
                addProperty("timeBetweenPackagesStDevMicros", jitter)
                addProperty("timeBetweenPackagesMinMicros", startTimestamp)
                addProperty("timeBetweenPackagesMaxMicros", waitTime)
            }
        }
    }

    class HeaderSerializer : ItemSerializer<Header> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Header? {
            // A header is an object holding a name and a value string, and it is read back as
            // JsonHeader.
            return json?.let { JsonHeader(it as JsonObject) }
        }

        override fun serialize(
            item: Header?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return item?.run {
                JsonObject().apply {
                    addProperty("name", name)
                    addProperty("value", value)
                }
            }
        }

        /**
         * Both fields are read eagerly in the constructor, and a missing key yields a default
         * instead of an exception.
         */
        class JsonHeader(json: JsonObject) : Header {
            override val name: String = json.get("name")?.asString ?: ""
            override val value: String = json.get("value")?.asString ?: ""
        }

    }

    /**
     * Unlike the lazy snapshot wrapper, every value is read in the constructor. A field that
     * cannot be read as the expected number therefore throws during deserialize itself, while
     * missing numeric keys become zero.
     */
    class JsonDownloadStreamStats(json: JsonObject) : DownloadStreamStats {
        override val threadCount: Int = json.get("streamId")?.asInt ?: 0
        override val errorCount: Int = json.get("chunkId")?.asInt ?: 0
        override val timeToFirstByte: Long = json.get("timeToFirstByte")?.asLong ?: 0L
        override val endTimestamp: Long = json.get("timeToLastByte")?.asLong ?: 0L
        override val bytes: Long = json.get("bytes")?.asLong ?: 0L
        /**
         * Reads with the same Gson instance and list type used for writing, so each element is
         * rebuilt by HeaderSerializer as a JsonHeader.
         */
        override val headers: List<Header> = gson.fromJson(json.getAsJsonArray("headers"), headerListType)
        override val latency: Long = json.get("headersTime")?.asLong ?: 0L
        override val duration: Long = json.get("slowStartTime")?.asLong ?: 0L
        override val statusCode: Int = json.get("packagesCount")?.asInt ?: 0
        override val elapsedTime: Long = json.get("timeBetweenPackagesSumMicros")?.asLong ?: 0L
        override val speed: Double = json.get("timeBetweenPackagesAverageMicros")?.asDouble ?: 0.0
        override val jitter: Double = json.get("timeBetweenPackagesStDevMicros")?.asDouble ?: 0.0
        override val startTimestamp: Long = json.get("timeBetweenPackagesMinMicros")?.asLong ?: 0L
        override val waitTime: Long = json.get("timeBetweenPackagesMaxMicros")?.asLong ?: 0L
    }

}
