/*
 * Converts SensorEventInfo to and from JSON. The nested sensor object goes to SensorInfoSerializer
 * through a Gson registered for the SensorInfo hierarchy. serialize picks key names from isValid,
 * and the deserialized object recovers isValid from which key is present, so the flag survives a
 * round trip without being stored on its own. If the values cannot be written, an empty array is
 * stored and the rest of the event is still written. Deserialization reads every field except the
 * date when the object is built.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model.SensorEventInfo
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.SensorInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SensorEventInfoSerializer : ItemSerializer<SensorEventInfo> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensorEventInfo? {
        return json?.let {
            DeserializedSensorEventInfo(it as JsonObject)
        }
    }

    override fun serialize(
        src: SensorEventInfo,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val json = JsonObject()
        val locateDate = src.date.toLocalDate()
        // The key name itself carries isValid. A valid event with date millis 1000 writes
        // "timestampMillis":1000, and an invalid one writes "timestamp":1000.
        json.addProperty(if (src.isValid) "timestampMillis" else "timestamp", locateDate.millis)
        json.addProperty("timezone", locateDate.timezone)
        // This follows the same rule as the timestamp key, so both keys switch together.
        json.addProperty(if (src.isValid) "elapsedTimeMillis" else "elapsedTime", src.timeMillis)
        json.addProperty("accuracy", src.accuracy)
        // This goes through the registered SensorInfoSerializer, so the nested object uses that
        // converter's flat key layout.
        json.add("sensor", gson.toJsonTree(src.sensorType, SensorInfo::class.java))

        try {
            json.add("values", gson.toJsonTree(src.values, object : TypeToken<List<Float>>() {}.type))
        } catch (e: Exception) {
            // Fall back to an empty list when the values can't be serialized
            json.add(
                "values",
                gson.toJsonTree(arrayListOf<Float?>(), object : TypeToken<List<Float>>() {}.type)
            )
        }
        return json
    }

    private companion object {
        private val gsonLazy = lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(SensorInfo::class.java, SensorInfoSerializer())
                .create()

        }

        private val gson: Gson
            get() = gsonLazy.value
    }

    class DeserializedSensorEventInfo(json: JsonObject) : SensorEventInfo {

        /**
         * isValid is derived only from this key's presence, which matches how serialize chose the
         * key.
         */
        private val timestampMillisFlag: Boolean = json.has("timestampMillis")

        /**
         * The millis key is preferred and the plain one is the fallback. If neither key is
         * present, construction throws.
         */
        private val timestamp = json["timestampMillis"]?.asLong ?: json["timestamp"].asLong
        private val elapsedTime = json["elapsedTimeMillis"]?.asLong ?: json["elapsedTime"].asLong
        private val timezone = json["timezone"].asString
        override val accuracy = json["accuracy"].asInt
        private val sensorInfo = gson.fromJson(json.getAsJsonObject("sensor"), SensorInfo::class.java)
        override val values: List<Float> = gson.fromJson<List<Float>>(
            json.getAsJsonArray("values"),
            object : TypeToken<List<Float>>() {}.type
        )

        override val timeMillis get() = elapsedTime

        override val isValid: Boolean get() = timestampMillisFlag

        override val sensorType: SensorInfo get() = sensorInfo

        /**
         * A new WeplanDate is built on each access from the stored timestamp and timezone.
         */
        override val date: WeplanDate get() {
            return WeplanDate(timestamp, timezone)
        }

    }
}
