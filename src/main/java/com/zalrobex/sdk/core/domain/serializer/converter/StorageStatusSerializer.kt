/*
 * Converts StorageInfo to and from a flat JSON object with the numeric keys total, free and
 * available. serialize writes the three getter values. deserialize wraps the object in
 * StorageStatus, which reads each key once when it is built and then serves it from a private
 * field. Reading back what serialize wrote gives the same three numbers.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StorageInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class StorageStatusSerializer : ItemSerializer<StorageInfo> {

    companion object

    class StorageStatus(json: JsonObject): StorageInfo {
        /**
         * Only a missing key falls back to StorageInfo.Default. A key that is present must hold a
         * value Gson can read as a long. The same rule applies to free and available.
         */
        private val total = json.get("total")?.asLong ?: StorageInfo.Default.getTotal()
        private val free = json.get("free")?.asLong ?: StorageInfo.Default.getFree()
        private val available = json.get("available")?.asLong ?: StorageInfo.Default.getAvailable()

        override fun getAvailable(): Long = available
        override fun getTotal(): Long = total
        override fun getFree(): Long = free
    }

    override fun deserialize(json: JsonElement?, type: Type, context: JsonDeserializationContext): StorageInfo? {
        // Any non-null element that is not a JSON object, such as an array, makes this cast throw
        // ClassCastException. No default is used in that case.
        return json?.let { StorageStatus(it as JsonObject) }
    }

    override fun serialize(src: StorageInfo?, type: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("total", it.getTotal())
                addProperty("free", it.getFree())
                addProperty("available", it.getAvailable())
            }
        }
    }

}
