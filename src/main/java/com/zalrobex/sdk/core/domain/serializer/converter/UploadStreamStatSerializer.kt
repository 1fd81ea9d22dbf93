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
         * Headers are an interface type, so this private Gson needs the hierarchy adapter to turn
         * each element into a HeaderJson.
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
         * Thread and error counts are stored under "streamId" and "chunkId"; missing values read
         * as 0.
         */
        private val streamId = json["streamId"]?.asInt ?: 0
        private val chunkId = json["chunkId"]?.asInt ?: 0
        private val timeMillis = json["timeMillis"]?.asLong ?: 0L
        private val bytes = json["bytes"]?.asLong ?: 0L
        /**
         * Left null when absent, matching serialize, which omits the key when latency is null.
         */
        private val timeToFirstByte = json["timeToFirstByte"]?.asLong

        /**
         * If "headers" is missing, getAsJsonArray returns null and Gson yields null here, though
         * the field is declared non-null.
         */
        private val headers: List<Header> = gson.fromJson<List<Header>>(
            json.getAsJsonArray("headers"),
            headerListType
        )


        override fun getThreadCount(): Int = streamId
        override fun getErrorCount(): Int = chunkId
        override fun getBytes(): Long = bytes
        override fun getLatency(): Long? = timeToFirstByte
        override fun getStartTimestamp(): Long = timeMillis
        override fun getHeaders(): List<Header> = headers
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): UploadStreamStats? {
        return json?.let { UploadStreamStat(it as JsonObject) }
    }

    override fun serialize(stats: UploadStreamStats?, type: Type, context: JsonSerializationContext): JsonElement? {
        return stats?.let {
            JsonObject().apply {
                addProperty("streamId", stats.getThreadCount())
                addProperty("chunkId", stats.getErrorCount())
                addProperty("bytes", stats.getBytes())
                addProperty("timeMillis", stats.getStartTimestamp())
                // Omitted rather than written as null so a round trip keeps getLatency null.
                stats.getLatency()?.let {
                    addProperty("timeToFirstByte", it)
                }
                // Uses the private Gson so each header goes through HeaderSerializer.
                add("headers", gson.toJsonTree(stats.getHeaders(), headerListType))
            }
        }
    }

    class HeaderSerializer: ItemSerializer<Header> {

        companion object

        /**
         * Missing name or value becomes an empty string rather than null.
         */
        class HeaderJson(json: JsonObject) : Header {
            private val name = json["name"]?.asString.orEmpty()
            private val value = json["value"]?.asString.orEmpty()

            override fun getName(): String = name
            override fun getValue(): String = value
        }

        override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): Header? {
            return json?.let { HeaderJson(it as JsonObject) }
        }

        override fun serialize(src: Header?, type: Type, context: JsonSerializationContext): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("name", it.getName())
                    addProperty("value", it.getValue())
                }
            }
        }
    }
}
