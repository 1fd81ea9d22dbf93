/*
 * Converts a location profile's settings to and from Gson JSON trees, using built-in defaults for
 * any part missing on input. The outer serializer writes a "config" object and five per-level
 * settings objects through a private Gson instance that has the two nested serializers registered,
 * so each part is shaped by its own nested serializer. On reading, the outer serializer wraps the
 * object in ProfileSettingsJson, whose fields are all parsed at construction through that same
 * Gson instance. The config serializer maps twelve keys to ActivityStatus values, and the location
 * serializer maps a priority and six numeric limits. On input, each serializer wraps the JSON in a
 * read-only implementation that falls back to a default for every missing key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.ActivityStatus
import com.zalrobex.weplansdk.LocationProfile
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/**
 * Both methods return null when given null, and otherwise pass each part of the settings to the
 * nested serializers through the companion's Gson.
 */
class ProfileLocationSettingsSerializer: ItemSerializer<LocationProfile.Settings> {

    /**
     * These keys are read by ProfileSettingsJson, and serialize writes the same strings as
     * literals, so the two sides must stay in step.
     */
    companion object {
        private const val CONFIG_JSON_KEY = "config"
        private const val NONE_JSON_KEY = "none"
        private const val LOW_JSON_KEY = "low"
        private const val BALANCED_JSON_KEY = "balanced"
        private const val HIGH_JSON_KEY = "high"
        private const val INTENSE_JSON_KEY = "intense"

        /**
         * Built once and shared by serialize and ProfileSettingsJson. registerTypeHierarchyAdapter
         * matches the registered interface and any subtype, so ProfileConfig and
         * WeplanLocationSettings values go through the nested serializers rather than Gson's
         * reflection.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(LocationProfile.ProfileConfig::class.java, ProfileLocationConfigSerializer())
            .registerTypeHierarchyAdapter(WeplanLocationSettings::class.java, ProfileLocationSerializer())
            .create()
    }

    /**
     * The JSON is only wrapped here, but ProfileSettingsJson parses all six parts in its
     * initializers, so the whole tree is read during this call.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationProfile.Settings? {
        return json?.let {
            ProfileSettingsJson(it as JsonObject)
        }
    }

    override fun serialize(src: LocationProfile.Settings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.let {
            JsonObject().apply {
                // Passing the interface class as the type makes Gson pick the registered hierarchy
                // adapter, whatever the concrete class of src is.
                val config = gson.toJsonTree(src.config, LocationProfile.ProfileConfig::class.java)
                val none = gson.toJsonTree(src.none, WeplanLocationSettings::class.java)
                val low = gson.toJsonTree(src.low, WeplanLocationSettings::class.java)
                val balanced = gson.toJsonTree(src.balanced, WeplanLocationSettings::class.java)
                val high = gson.toJsonTree(src.high, WeplanLocationSettings::class.java)
                val intense = gson.toJsonTree(src.intense, WeplanLocationSettings::class.java)
                // These literals equal the companion key constants. If one side is renamed alone,
                // read-back no longer finds the key and silently takes the default.
                add("config", config)
                add("none", none)
                add("low", low)
                add("balanced", balanced)
                add("high", high)
                add("intense", intense)
            }
        }
    }

    /**
     * Read-only settings built from a JSON object. Each part is parsed once, and a missing key
     * takes the matching Defaults entry. For example, {"low": {...}} yields a parsed low, while
     * none, balanced, high, intense and config all come from defaults.
     */
    class ProfileSettingsJson(json: JsonObject): LocationProfile.Settings {

        /**
         * A missing "config" uses ProfileConfig.Default as a whole. A present one is parsed by
         * ProfileConfigJson, which applies its own defaults field by field.
         */
        override val config: LocationProfile.ProfileConfig = json[CONFIG_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, LocationProfile.ProfileConfig::class.java) } ?: LocationProfile.ProfileConfig.Default

        /**
         * The value is fixed in a private field at construction, so the none getter returns the
         * same instance on every access, and no JSON is read after construction. The same pattern
         * holds for low, balanced, high and intense.
         */
        private val noneSettings: WeplanLocationSettings = json[NONE_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, WeplanLocationSettings::class.java) } ?: LocationProfile.Defaults.none
        override val none: WeplanLocationSettings
            get() = noneSettings

        private val lowSettings: WeplanLocationSettings = json[LOW_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, WeplanLocationSettings::class.java) } ?: LocationProfile.Defaults.low

        override val low: WeplanLocationSettings
            get() = lowSettings

        private val balancedSettings: WeplanLocationSettings = json[BALANCED_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, WeplanLocationSettings::class.java) } ?: LocationProfile.Defaults.balanced

        override val balanced: WeplanLocationSettings
            get() = balancedSettings

        private val highSettings: WeplanLocationSettings = json[HIGH_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, WeplanLocationSettings::class.java) } ?: LocationProfile.Defaults.high

        override val high: WeplanLocationSettings
            get() = highSettings

        private val intenseSettings: WeplanLocationSettings = json[INTENSE_JSON_KEY]?.asJsonObject
            ?.let { gson.fromJson(it, WeplanLocationSettings::class.java) } ?: LocationProfile.Defaults.intense

        override val intense: WeplanLocationSettings
            get() = intenseSettings
    }

    /**
     * Maps the twelve ActivityStatus fields of a ProfileConfig to JSON string keys and back.
     */
    class ProfileLocationConfigSerializer: ItemSerializer<LocationProfile.ProfileConfig> {

        companion object {
            private const val APP_FG_JSON_KEY = "appForeground"
            private const val COVERAGE_OFF_JSON_KEY = "coverageOff"
            private const val COVERAGE_LIMITED_JSON_KEY = "coverageLimited"
            private const val COVERAGE_NULL_JSON_KEY = "coverageNull"
            private const val ON_FOOT_JSON_KEY = "onFoot"
            private const val WALKING_JSON_KEY = "walking"
            private const val RUNNING_JSON_KEY = "running"
            private const val IN_VEHICLE_JSON_KEY = "inVehicle"
            private const val ON_BICYCLE_JSON_KEY = "onBicycle"
            private const val STILL_JSON_KEY = "still"
            private const val TILTING_JSON_KEY = "tilting"
            private const val UNKNOWN_JSON_KEY = "unknown"
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationProfile.ProfileConfig? {
            return json?.let {
                ProfileConfigJson(it as JsonObject)
            }
        }

        /**
         * Each status is written through its value property, under the same keys that
         * ProfileConfigJson reads back.
         */
        override fun serialize(src: LocationProfile.ProfileConfig?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty(APP_FG_JSON_KEY, src.appForeground.value)
                    addProperty(COVERAGE_OFF_JSON_KEY, src.coverageOff.value)
                    addProperty(COVERAGE_LIMITED_JSON_KEY, src.coverageLimited.value)
                    addProperty(COVERAGE_NULL_JSON_KEY, src.coverageNull.value)
                    addProperty(ON_FOOT_JSON_KEY, src.onFoot.value)
                    addProperty(WALKING_JSON_KEY, src.walking.value)
                    addProperty(RUNNING_JSON_KEY, src.running.value)
                    addProperty(IN_VEHICLE_JSON_KEY, src.inVehicle.value)
                    addProperty(ON_BICYCLE_JSON_KEY, src.onBicycle.value)
                    addProperty(STILL_JSON_KEY, src.still.value)
                    addProperty(TILTING_JSON_KEY, src.tilting.value)
                    addProperty(UNKNOWN_JSON_KEY, src.unknown.value)
                }
            }
        }

        /**
         * Each field is read as a string and converted with ActivityStatus.fromName. A missing
         * key, or a null from fromName, takes the same field of ProfileConfig.Default. So
         * {"still": ...} changes only still and leaves the other eleven at their defaults.
         */
        class ProfileConfigJson(json: JsonObject): LocationProfile.ProfileConfig {
            override val appForeground: ActivityStatus = json[APP_FG_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.appForeground
            override val coverageOff: ActivityStatus = json[COVERAGE_OFF_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageOff
            override val coverageLimited: ActivityStatus = json[COVERAGE_LIMITED_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageLimited
            override val coverageNull: ActivityStatus = json[COVERAGE_NULL_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.coverageNull
            override val onFoot: ActivityStatus = json[ON_FOOT_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.onFoot
            override val walking: ActivityStatus = json[WALKING_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.walking
            override val running: ActivityStatus = json[RUNNING_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.running
            override val inVehicle: ActivityStatus = json[IN_VEHICLE_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.inVehicle
            override val onBicycle: ActivityStatus = json[ON_BICYCLE_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.onBicycle
            override val still: ActivityStatus = json[STILL_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.still
            override val tilting: ActivityStatus = json[TILTING_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.tilting
            override val unknown: ActivityStatus = json[UNKNOWN_JSON_KEY]?.asString
                ?.let { ActivityStatus.fromName(it) } ?: LocationProfile.ProfileConfig.Default.unknown
        }
    }

    /**
     * Maps a WeplanLocationSettings' priority and timing limits to JSON numbers and back.
     */
    class ProfileLocationSerializer: ItemSerializer<WeplanLocationSettings> {

        companion object {
            private const val PRIORITY_JSON_KEY = "priority"
            /**
             * The millisecond values are stored under keys without an "InMillis" suffix.
             */
            private const val INTERVAL_IN_MILLIS = "interval"
            private const val MIN_INTERVAL_IN_MILLIS = "minInterval"
            private const val MAX_INTERVAL_IN_MILLIS = "maxInterval"
            private const val EXPIRATION_DURATION_IN_MILLIS = "expirationDuration"
            private const val MAX_EVENTS = "maxEvents"
            /**
             * maxElapsedTime is stored under "sdkMaxElapsedTime", so JSON using a plain
             * "maxElapsedTime" key is not read and ends at the default.
             */
            private const val AMAX_ELAPSED_TIME_JSON_KEY = "sdkMaxElapsedTime"
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WeplanLocationSettings? {
            return json?.let {
                LocationSettingsJson(it as JsonObject)
            }
        }

        override fun serialize(src: WeplanLocationSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    // Priority is written as its numeric value, and LocationSettingsJson reads it
                    // back as an int through LocationPriority.get.
                    addProperty(PRIORITY_JSON_KEY, src.priority.value)
                    addProperty(INTERVAL_IN_MILLIS, src.intervalInMillis)
                    addProperty(MIN_INTERVAL_IN_MILLIS, src.minIntervalInMillis)
                    addProperty(MAX_INTERVAL_IN_MILLIS, src.maxIntervalInMillis)
                    addProperty(EXPIRATION_DURATION_IN_MILLIS, src.expirationDurationInMillis)
                    addProperty(MAX_EVENTS, src.maxEvents)
                    addProperty(AMAX_ELAPSED_TIME_JSON_KEY, src.maxElapsedTime)
                }
            }
        }


        /**
         * Each field falls back on its own to WeplanLocationSettings.Default. For example,
         * {"interval": 5000, "maxEvents": 3} gives intervalInMillis 5000 and maxEvents 3, while
         * priority, minInterval, maxInterval, expirationDuration and maxElapsedTime come from the
         * defaults.
         */
        class LocationSettingsJson(json: JsonObject): WeplanLocationSettings {
            /**
             * A missing key takes Default.priority. A null result from LocationPriority.get also
             * ends at the default through the elvis.
             */
            override val priority: WeplanLocationSettings.LocationPriority = json[PRIORITY_JSON_KEY]?.asInt
                ?.let { WeplanLocationSettings.LocationPriority.get(it) } ?: WeplanLocationSettings.Default.priority
            /**
             * Numbers are read with asLong, matching the Long values that serialize writes under
             * the same key.
             */
            override val intervalInMillis: Long = json[INTERVAL_IN_MILLIS]?.asLong ?: WeplanLocationSettings.Default.intervalInMillis
            override val minIntervalInMillis: Long = json[MIN_INTERVAL_IN_MILLIS]?.asLong ?: WeplanLocationSettings.Default.minIntervalInMillis
            override val maxIntervalInMillis: Long = json[MAX_INTERVAL_IN_MILLIS]?.asLong ?: WeplanLocationSettings.Default.maxIntervalInMillis
            override val expirationDurationInMillis: Long = json[EXPIRATION_DURATION_IN_MILLIS]?.asLong ?: WeplanLocationSettings.Default.expirationDurationInMillis
            /**
             * maxEvents is the only count field, read with asInt to match its Int type.
             */
            override val maxEvents: Int = json[MAX_EVENTS]?.asInt ?: WeplanLocationSettings.Default.maxEvents
            override val maxElapsedTime: Long = json[AMAX_ELAPSED_TIME_JSON_KEY]?.asLong ?: WeplanLocationSettings.Default.maxElapsedTime
        }
    }

}
