/*
 * Converts MemoryInfo to and from a flat Gson JSON object with four keys. A null source or null
 * JSON gives null. On reading, each missing key takes its value from MemoryInfo.Defaults, so a
 * partial object still gives a complete MemoryInfo.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.MemoryInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class MemoryStatusSerializer : ItemSerializer<MemoryInfo> {

    companion object {}

    override fun serialize(src: MemoryInfo?, type: Type?,
        context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject()
                .apply {
                    addProperty("available", it.available)
                    addProperty("total", it.total)
                    addProperty("threshold", it.threshold)
                    // isLow is stored under the key "low", and JsonMemoryStatus reads it back from
                    // that key.
                    addProperty("low", it.isLow)
                }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?,
        context: JsonDeserializationContext?): MemoryInfo? {
        return json?.let {
            // The cast needs a JSON object; a JSON array or primitive throws ClassCastException.
            JsonMemoryStatus(it as JsonObject)
        }
    }

    class JsonMemoryStatus(json: JsonObject): MemoryInfo {
        /**
         * Read at construction, so a malformed value fails inside deserialize.
         */
        override val available: Long = json["available"]?.asLong?: MemoryInfo.Defaults.available

        override val total: Long = json["total"]?.asLong?: MemoryInfo.Defaults.total

        override val threshold: Long = json["threshold"]?.asLong?: MemoryInfo.Defaults.threshold

        override val isLow: Boolean = json["low"]?.asBoolean?: MemoryInfo.Defaults.isLow
    }
}
