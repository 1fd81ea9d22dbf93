/*
 * Converts screen usage records to JSON and back. serialize stores the screen state as its integer
 * value plus the two elapsed times, and deserialize rebuilds them in DeserializedScreenUsageInfo,
 * mapping the integer back with ScreenState.fromValue.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.ScreenUsageInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class ScreenUsageInfoSerializer : ItemSerializer<ScreenUsageInfo> {

    companion object {}

    internal class DeserializedScreenUsageInfo(jsonObject: JsonObject) : ScreenUsageInfo {
        /**
         * screenState is required: for a missing key get returns null and asInt throws.
         */
        override val screenState: ScreenState = ScreenState.fromValue(jsonObject.get("screenState").asInt)
        /**
         * Both elapsed times are nullable, and an absent key reads as null.
         */
        override val screenOnElapsedTime: Long? = if(jsonObject.has("screenOnElapsedTime")) jsonObject.get("screenOnElapsedTime").asLong else null
        override val screenOffElapsedTime: Long? = if(jsonObject.has("screenOffElapsedTime")) jsonObject.get("screenOffElapsedTime").asLong else null
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ScreenUsageInfo? {
        // Null gives null, and a non-object element fails the cast to JsonObject.
        return json?.let {
            DeserializedScreenUsageInfo(it as JsonObject)
        }
    }

    override fun serialize(
        src: ScreenUsageInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                this.addProperty("screenState", it.screenState.getValue())
                // Gson's addProperty with a null Number writes an explicit JSON null member rather
                // than leaving the key out.
                this.addProperty("screenOnElapsedTime", it.screenOnElapsedTime)
                this.addProperty("screenOffElapsedTime", it.screenOffElapsedTime)
            }
        }
    }
}
