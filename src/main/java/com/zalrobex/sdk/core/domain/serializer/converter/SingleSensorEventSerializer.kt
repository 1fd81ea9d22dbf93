/*
 * Converts a SingleSensorEvent, made of an accuracy, a timestamp and a float array of readings, to
 * a JsonObject and back. Both directions use one companion Gson and a FloatArray TypeToken, so the
 * values are written and read as a plain JSON number array. Deserialization parses every field
 * eagerly in the JsonSingleSensorEvent constructor.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SingleSensorEvent
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SingleSensorEventSerializer: ItemSerializer<SingleSensorEvent> {

    override fun serialize(
        src: SingleSensorEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        src ?: return null

        return JsonObject().apply {
            addProperty(JSON_ACCURACY, src.getAccuracy())
            addProperty(JSON_TIMESTAMP, src.getTimestamp())
            // If getValues() or the conversion throws, an empty array is written instead, so the
            // event is still serialized with its accuracy and timestamp.
            try {
                add(JSON_VALUES, gson.toJsonTree(src.getValues(), floatArrayType))
            } catch (e: Exception) {
                add(JSON_VALUES, gson.toJsonTree(floatArrayOf(), floatArrayType))
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SingleSensorEvent? {
        json ?: return null

        return JsonSingleSensorEvent(json as JsonObject)
    }

    private class JsonSingleSensorEvent(json: JsonObject): SingleSensorEvent {
        /**
         * Missing accuracy or timestamp keys fall back to 0 and 0L rather than failing.
         */
        private val accuracy = json.get(JSON_ACCURACY)?.asInt ?: 0
        private val timestamp = json.get(JSON_TIMESTAMP)?.asLong ?: 0L
        private val values: FloatArray = gson.fromJson(json.getAsJsonArray(JSON_VALUES), floatArrayType)

        override fun getAccuracy(): Int = accuracy

        override fun getTimestamp(): Long = timestamp

        override fun getValues(): FloatArray = values
    }

    companion object {
        private const val JSON_TIMESTAMP = "timestamp"
        private const val JSON_ACCURACY = "accuracy"
        private const val JSON_VALUES = "values"

        private val gson by lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
        }

        /**
         * The TypeToken carries the FloatArray type, so Gson builds a float[] instead of inferring
         * a type from the JSON.
         */
        private val floatArrayType: Type = object : TypeToken<FloatArray>() {}.type
    }

}
