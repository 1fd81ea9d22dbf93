/*
 * Converts a LocationReadable to and from a Gson JsonObject. serialize always writes position,
 * elapsed time, timestamp, validity and client, and writes each optional measurement only when its
 * has* check is true. JsonLocationReadable reads the object back, turning key presence into the
 * same has* answers and using zero for absent values. A null location serializes to null rather
 * than to an empty object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.LocationClient
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

class LocationSerializer : ItemSerializer<LocationReadable> {

    /**
     * Values and availability flags are all read once at construction. Absent numeric keys become
     * 0, so callers need the has* methods to tell a real 0 from a missing one.
     */
    class JsonLocationReadable(jsonObject: JsonObject) : LocationReadable {

        override val latitude: Double = jsonObject["latitude"]?.asDouble ?: 0.0

        override val longitude: Double = jsonObject["longitude"]?.asDouble ?: 0.0

        /**
         * Availability comes from key presence alone: {"latitude":1.0,"longitude":2.0} yields
         * altitude 0.0 with hasAltitude() false.
         */
        private val altitudeAvailable = jsonObject.has("altitude")
        override val altitude: Double = jsonObject["altitude"]?.asDouble ?: 0.0

        private val speedAvailable = jsonObject.has("speed")
        override val speedInMetersPerSecond: Float = jsonObject["speed"]?.asFloat ?: 0f

        private val accuracyAvailable = jsonObject.has("accuracy")
        override val accuracy: Float = jsonObject["accuracy"]?.asFloat ?: 0f

        /**
         * timeMillis is stored under elapsedTime, and date under timestamp as milliseconds. A
         * missing timestamp builds the WeplanDate from 0.
         */
        override val timeMillis: Long = jsonObject["elapsedTime"]?.asLong ?: 0L

        override val date: WeplanDate = WeplanDate(jsonObject["timestamp"]?.asLong ?: 0L)

        /**
         * Stays null when absent, and serialize then omits the key.
         */
        override val provider: String? = jsonObject["provider"]?.asString

        override val bearing: Float = jsonObject["bearing"]?.asFloat ?: 0f
        private val bearingAvailable = jsonObject.has("bearing")

        private val bearingAccuracyAvailable = jsonObject.has("bearingAccuracy")
        override val bearingAccuracyDegrees: Float = jsonObject["bearingAccuracy"]?.asFloat ?: 0f

        private val verticalAccuracyAvailable = jsonObject.has("verticalAccuracy")
        override val verticalAccuracy: Float = jsonObject["verticalAccuracy"]?.asFloat ?: 0f

        // Without a stored flag, a location counts as valid while its elapsed time is below the default limit
        private val valid = jsonObject["isValid"]?.asBoolean ?: (timeMillis < WeplanLocationSettings.Default.maxElapsedTime)

        /**
         * A missing client key falls back to LocationClient.Unknown.
         */
        override val client: LocationClient = (jsonObject["client"]?.asString?.let { LocationClient.get(it) }
            ?: LocationClient.Unknown)

        /**
         * Left null when isMock is absent, so isMock() can report that the mock state is not
         * known. serialize writes the key only for a non-null value.
         */
        private val mock = jsonObject["isMock"]?.asBoolean

        override fun hasAccuracy(): Boolean = accuracyAvailable

        override fun hasAltitude(): Boolean = altitudeAvailable

        override fun hasBearing(): Boolean = bearingAvailable

        override fun hasBearingAccuracy(): Boolean = bearingAccuracyAvailable

        override fun hasSpeed(): Boolean = speedAvailable

        override fun hasVerticalAccuracy(): Boolean = verticalAccuracyAvailable

        override fun isValid(): Boolean = valid

        override fun isMock(): Boolean? = mock

    }

    /**
     * Requires a JSON object, and any other element fails the cast.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LocationReadable {
        return JsonLocationReadable(json as JsonObject)
    }

    override fun serialize(src: LocationReadable?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("latitude", it.latitude)
                addProperty("longitude", it.longitude)
                addProperty("elapsedTime", it.timeMillis)
                addProperty("timestamp", it.date.millis)

                // Writing optional keys only when has* is true lets JsonLocationReadable rebuild
                // the same has* answers. A round trip therefore keeps an unset altitude unset
                // instead of turning it into a present 0.
                if (it.hasAltitude()) addProperty("altitude", it.altitude)

                if (it.hasSpeed()) addProperty("speed", it.speedInMetersPerSecond)

                if (it.hasAccuracy()) addProperty("accuracy", it.accuracy)

                it.provider?.let { provider -> addProperty("provider", provider) }

                if (it.hasBearing()) addProperty("bearing", it.bearing)

                if (it.hasBearingAccuracy()) addProperty("bearingAccuracy", it.bearingAccuracyDegrees)

                if (it.hasVerticalAccuracy()) addProperty("verticalAccuracy", it.verticalAccuracy)

                // isValid is always written, so a deserialized copy keeps this stored flag instead
                // of recomputing it from the elapsed-time limit.
                addProperty("isValid", it.isValid())
                addProperty("client", it.client.value)
                it.isMock()?.let { isMock ->
                    addProperty("isMock", isMock)
                }
            }
        }
    }

}
