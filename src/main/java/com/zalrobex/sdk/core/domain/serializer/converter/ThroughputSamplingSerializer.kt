/*
 * Converts ThroughputSamplingConfig to and from a JSON object holding a sample counter, a sample
 * interval in milliseconds and a list of connection types. NetworkType values do not go into the
 * JSON directly. serialize turns each one into its integer through getValue, and
 * ThroughputSampling turns the integers back through NetworkType.fromValue. Both directions use
 * one companion Gson and one List<Int> type token. Each missing key is filled from
 * ThroughputSamplingConfig.Default.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NetworkType
import com.zalrobex.weplansdk.ThroughputSamplingConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ThroughputSamplingSerializer : ItemSerializer<ThroughputSamplingConfig> {

    companion object {
        /**
         * A plain Gson with no adapters is enough here because it only ever handles lists of
         * integers. It is created on first use and then shared by every instance and every call.
         */
        private val gsonLazy = lazy {
            GsonBuilder()
                .create()
        }
        private val gson get() = gsonLazy.value

        /**
         * The anonymous TypeToken subclass keeps the List<Int> element type at runtime, so Gson
         * builds the list with Int elements.
         */
        private val integerListType = object: TypeToken<List<Int>>() {}.type
    }

    class ThroughputSampling(json: JsonObject): ThroughputSamplingConfig {
        private val sampleCounter = json["sampleCounter"]?.asInt ?: ThroughputSamplingConfig.Default.getSampleCounter()
        private val sampleMillis = json["sampleMillis"]?.asLong ?: ThroughputSamplingConfig.Default.getSampleMillis()
        // Connection types are stored as their integer values
        private val connectionTypes = json.getAsJsonArray("connectionTypeList")?.let {
            // For example, [2, 5] becomes the list of NetworkType.fromValue(2) and
            // NetworkType.fromValue(5), in that order. When the key is missing, getAsJsonArray
            // returns null and the default list is used.
            gson.fromJson(it, integerListType) as List<Int>
        }?.map { NetworkType.fromValue(it) } ?: ThroughputSamplingConfig.Default.getConnectionTypeList()

        override fun getConnectionTypeList(): List<NetworkType> {
            return connectionTypes
        }

        override fun getSampleCounter(): Int {
            return sampleCounter
        }

        override fun getSampleMillis(): Long {
            return sampleMillis
        }
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): ThroughputSamplingConfig? {
        return json?.let { ThroughputSampling(it as JsonObject) }
    }

    override fun serialize(src: ThroughputSamplingConfig?, type: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("sampleCounter", src.getSampleCounter())
                addProperty("sampleMillis", src.getSampleMillis())
                // The inner it is each NetworkType, not the config. The list is stored as integers
                // so that the constructor's fromValue mapping can read it back.
                add("connectionTypeList", gson.toJsonTree(src.getConnectionTypeList().map { it.getValue() }, integerListType))
            }
        }
    }
}
