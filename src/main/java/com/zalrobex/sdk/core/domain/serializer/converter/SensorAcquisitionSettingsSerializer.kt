/*
 * Converts SensorAcquisitionSettings to and from a JsonObject with waitTime, lockTime and
 * sensorTypeList. serialize writes the two numbers and turns sensorTypes into a JSON array through
 * a shared Gson. deserialize wraps the object in DeserializedSensorAcquisitionSettings, which
 * reads all three keys at construction. There are no defaults here, so an absent key makes
 * construction throw instead of yielding a fallback value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorAcquisitionSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SensorAcquisitionSettingsSerializer : ItemSerializer<SensorAcquisitionSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensorAcquisitionSettings? {
        return json?.let {
            DeserializedSensorAcquisitionSettings(it as JsonObject)
        }
    }

    override fun serialize(
        src: SensorAcquisitionSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("waitTime", it.waitTime)
                addProperty("lockTime", it.lockTime)
                // The list is stored under sensorTypeList, not sensorTypes, and the deserializer
                // reads that same key. The TypeToken keeps the element type as String for the
                // conversion.
                add(
                    "sensorTypeList",
                    gson.toJsonTree(
                        it.sensorTypes,
                        object : TypeToken<List<String>>() {}.type
                    )
                )
            }
        }
    }

    private companion object {
        /**
         * Built lazily on first use, then shared by every instance of this converter.
         */
        private val gsonLazy = lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
        }

        private val gson: Gson
            get() = gsonLazy.value
    }

    class DeserializedSensorAcquisitionSettings(json: JsonObject) : SensorAcquisitionSettings {

        private val sensorTypeJsonArray: JsonArray = json["sensorTypeList"].asJsonArray
        /**
         * Order is kept, so the array ["x", "y"] becomes a list with x first and y second.
         */
        override val sensorTypes: List<String> = sensorTypeJsonArray.map { it.asString }
        override val waitTime: Long = json["waitTime"].asLong
        override val lockTime: Long = json["lockTime"].asLong

    }
}
