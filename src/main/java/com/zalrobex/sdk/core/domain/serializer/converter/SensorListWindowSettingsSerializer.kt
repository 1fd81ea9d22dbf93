/*
 * Converts WindowSettings to and from a flat Gson JSON object with six keys, which are the
 * companion constants. serialize copies every value out at once and writes the sensor types as a
 * JSON array of their string values. deserialize does not copy anything; it wraps the JSON object
 * in JsonWindowSettings, which reads each field only when that field is first accessed. Both
 * directions share one Gson instance and one List<String> type token, so the array is encoded and
 * decoded the same way.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorType
import com.zalrobex.weplansdk.WindowSettings
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class SensorListWindowSettingsSerializer : ItemSerializer<WindowSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WindowSettings? {
        // A null element gives a null result; any non-null element must be a JsonObject, or the
        // cast throws ClassCastException.
        return json?.let { JsonWindowSettings(it as JsonObject) }
    }

    override fun serialize(
        src: WindowSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty(WINDOW_DURATION_SECONDS, it.windowDuration)
                addProperty(SENSOR_DELAY, it.sensorDelay)
                // Enums cannot be written as plain properties, so each SensorType becomes its
                // value and the list goes through Gson as a List<String> array.
                add(SENSOR_TYPE_LIST, getGson().toJsonTree(it.sensorTypeList.map { type -> type.value }, stringListType))
                addProperty(PERCENTILE_STRICT_STILL, it.percentileStrictStill)
                addProperty(PERCENTILE_SOFT_STILL, it.percentileSoftStill)
                addProperty(PERCENTILE_WALKING, it.percentileWalking)
            }
        }
    }

    /**
     * Keeps a reference to the JsonObject, so values are read from it when each property is first
     * accessed rather than at construction.
     */
    class JsonWindowSettings(private val json: JsonObject) : WindowSettings {

        /**
         * A missing key yields null from json[...], so the value falls back to
         * WindowSettings.Default; each lazy caches its first result.
         */
        override val windowDuration: Int by lazy { json[WINDOW_DURATION_SECONDS]?.asInt ?: WindowSettings.Default.windowDuration }

        override val sensorDelay: Int by lazy { json[SENSOR_DELAY]?.asInt ?: WindowSettings.Default.sensorDelay }

        override val sensorTypeList: List<SensorType> by lazy {
            // Parses the array into strings and passes each one to SensorType.fromValue, keeping
            // the array's order.
            getGson().fromJson<List<String>>(json.getAsJsonArray(SENSOR_TYPE_LIST), stringListType)
                .map(SensorType::fromValue)
        }

        override val percentileStrictStill: Double by lazy { json[PERCENTILE_STRICT_STILL]?.asDouble ?: WindowSettings.Default.percentileStrictStill }

        override val percentileSoftStill: Double by lazy { json[PERCENTILE_SOFT_STILL]?.asDouble ?: WindowSettings.Default.percentileSoftStill }

        override val percentileWalking: Double by lazy { json[PERCENTILE_WALKING]?.asDouble ?: WindowSettings.Default.percentileWalking }
    }

    companion object {

        private const val WINDOW_DURATION_SECONDS = "windowDurationSeconds"
        private const val SENSOR_DELAY = "sensorDelay"
        private const val SENSOR_TYPE_LIST = "sensorTypeList"
        private const val PERCENTILE_STRICT_STILL = "percentileStrictStill"
        private const val PERCENTILE_SOFT_STILL = "percentileSoftStill"
        private const val PERCENTILE_WALKING = "percentileWalking"

        /**
         * The Gson instance is built on first use and then shared by serialize and every
         * JsonWindowSettings.
         */
        private val gsonLazy = lazy { GsonBuilder().create() }
        private fun getGson() = gsonLazy.value

        /**
         * The TypeToken holds the generic List<String> type, which a plain class literal would
         * lose to erasure.
         */
        private val stringListType = object : TypeToken<List<String>>() {}.type
    }

}
