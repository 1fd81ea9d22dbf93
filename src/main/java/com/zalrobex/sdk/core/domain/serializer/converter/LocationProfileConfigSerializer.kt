/*
 * Converts location profile settings, one ActivityStatus per device activity or coverage state, to
 * and from a flat Gson JsonObject. deserialize wraps the incoming object in JsonProfileConfig,
 * which reads every status once when it is constructed. serialize writes the same twelve
 * properties back, storing each status as its value.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.ActivityStatus
import com.zalrobex.weplansdk.LocationProfile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class LocationProfileConfigSerializer: JsonSerializer<LocationProfile.ProfileConfig?>, JsonDeserializer<LocationProfile.ProfileConfig> {

    /**
     * All statuses are read eagerly in the constructor, so a malformed object fails during
     * deserialize rather than on a later property read.
     */
    class JsonProfileConfig(json: JsonObject): LocationProfile.ProfileConfig {
        /**
         * appForeground is stored under the key appForegroundStatus. This key and the three
         * coverage keys fall back to the matching ProfileConfig.Default value when absent, so an
         * object without coverageNull gets Default.coverageNull.
         */
        override val appForeground: ActivityStatus =
            json["appForegroundStatus"]?.asString?.let { ActivityStatus.fromName(it) }
                ?: LocationProfile.ProfileConfig.Default.appForeground

        override val coverageOff: ActivityStatus =
            json["coverageOff"]?.asString?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageOff

        override val coverageLimited: ActivityStatus =
            json["coverageLimited"]?.asString?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageLimited

        override val coverageNull: ActivityStatus =
            json["coverageNull"]?.asString?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageNull

        /**
         * From here on there is no fallback: onFoot and the seven keys below must be present,
         * because asString is called directly on the result of json[...].
         */
        override val onFoot: ActivityStatus = ActivityStatus.fromName(json["onFoot"].asString)

        override val walking: ActivityStatus = ActivityStatus.fromName(json["walking"].asString)

        override val running: ActivityStatus = ActivityStatus.fromName(json["running"].asString)

        override val inVehicle: ActivityStatus = ActivityStatus.fromName(json["inVehicle"].asString)

        override val onBicycle: ActivityStatus = ActivityStatus.fromName(json["onBicycle"].asString)

        override val still: ActivityStatus = ActivityStatus.fromName(json["still"].asString)

        override val tilting: ActivityStatus = ActivityStatus.fromName(json["tilting"].asString)

        override val unknown: ActivityStatus = ActivityStatus.fromName(json["unknown"].asString)
    }

    /**
     * Expects a JSON object, and any other element fails the cast.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationProfile.ProfileConfig {
        return JsonProfileConfig(json as JsonObject)
    }

    /**
     * A null src still yields an empty JsonObject, because apply always runs and only the let body
     * is skipped.
     */
    override fun serialize(src: LocationProfile.ProfileConfig?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonObject().apply {
            src?.let {
                // Keys mirror those JsonProfileConfig reads, so a serialized config supplies every
                // key its constructor needs.
                addProperty("appForegroundStatus", it.appForeground.value)
                addProperty("coverageOff", it.coverageOff.value)
                addProperty("coverageLimited", it.coverageLimited.value)
                addProperty("coverageNull", it.coverageNull.value)
                addProperty("onFoot", it.onFoot.value)
                addProperty("walking", it.walking.value)
                addProperty("running", it.running.value)
                addProperty("inVehicle", it.inVehicle.value)
                addProperty("onBicycle", it.onBicycle.value)
                addProperty("still", it.still.value)
                addProperty("tilting", it.tilting.value)
                addProperty("unknown", it.unknown.value)
            }
        }
    }
}
