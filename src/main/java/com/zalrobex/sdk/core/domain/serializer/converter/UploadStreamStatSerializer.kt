/*
 * Converts UploadStreamStats to and from JSON, including a nested list of Header entries. The JSON
 * key names do not match the property names: streamId, chunkId and timeMillis carry threadCount,
 * errorCount and startTimestamp, and timeToFirstByte carries latency. The header list goes through
 * a companion Gson that has HeaderSerializer registered, so each header becomes a name and value
 * object in both directions. UploadStreamStat reads everything once when it is built. Missing
 * numbers become 0, except latency, which stays null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadStreamStats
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

class UploadStreamStatSerializer : ItemSerializer<UploadStreamStats> {

    companion object {
        private val headerListType = object : TypeToken<List<Header>>() {}.type
        /**
         * registerTypeHierarchyAdapter applies HeaderSerializer to every Header implementation,
         * not just one class. Without it, Gson could not build an instance of the Header interface
         * when reading the list.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                Header::class.java,
                HeaderSerializer()
            )
            .create()
    }

    class UploadStreamStat(json: JsonObject) : UploadStreamStats {
        /**
         * The value under streamId is exposed as threadCount, and the value under chunkId as
         * errorCount. serialize writes them back under the same keys, so changing this pairing on
         * one side only swaps the values on a round trip.
         */
        private val streamId = json["streamId"]?.asInt ?: 0
        private val chunkId = json["chunkId"]?.asInt ?: 0
        private val timeMillis = json["timeMillis"]?.asLong ?: 0L
        override val bytes: Long = json["bytes"]?.asLong ?: 0L
        /**
         * Unlike the other numbers, this one has no 0 default. An absent key leaves latency null
         * instead of turning it into zero.
         */
        private val timeToFirstByte = json["timeToFirstByte"]?.asLong

        /**
         * Each element of the headers array is decoded by HeaderSerializer through the companion
         * Gson, using headerListType to keep the element type.
         */
        override val headers: List<Header> = gson.fromJson<List<Header>>(
            json.getAsJsonArray("headers"),
            headerListType
        )


        override val threadCount: Int get() = streamId
        override val errorCount: Int get() = chunkId
        override val latency: Long? get() = timeToFirstByte
        override val startTimestamp: Long get() = timeMillis
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): UploadStreamStats? {
        return json?.let { UploadStreamStat(it as JsonObject) }
    }

    override fun serialize(stats: UploadStreamStats?, type: Type, context: JsonSerializationContext): JsonElement? {
        return stats?.let {
            JsonObject().apply {
                // This is the reverse of the constructor's pairing: threadCount goes under
                // streamId, errorCount under chunkId and startTimestamp under timeMillis.
                addProperty("streamId", stats.threadCount)
                addProperty("chunkId", stats.errorCount)
                addProperty("bytes", stats.bytes)
                addProperty("timeMillis", stats.startTimestamp)
                // Omitted rather than written as null so a round trip keeps latency null.
                stats.latency?.let {
                    addProperty("timeToFirstByte", it)
                }
                // Passing headerListType makes Gson treat every element as a Header, so each one
                // is written by HeaderSerializer as an object holding name and value.
                add("headers", gson.toJsonTree(stats.headers, headerListType))
            }
        }
    }

    class HeaderSerializer: ItemSerializer<Header> {

        companion object

        class HeaderJson(json: JsonObject) : Header {
            /**
             * A missing name or value is read as an empty string, not null. A header with neither
             * key therefore has an empty name and an empty value.
             */
            override val name: String = json["name"]?.asString.orEmpty()
            override val value: String = json["value"]?.asString.orEmpty()

        }

        override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): Header? {
            return json?.let { HeaderJson(it as JsonObject) }
        }

        override fun serialize(src: Header?, type: Type, context: JsonSerializationContext): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("name", it.name)
                    addProperty("value", it.value)
                }
            }
        }
    }
}
