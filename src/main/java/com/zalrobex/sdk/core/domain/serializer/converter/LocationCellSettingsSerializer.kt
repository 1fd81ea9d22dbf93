/*
 * Converts LocationCellSettings to and from Gson JSON objects. serialize always writes all four
 * values, three of them under location-prefixed keys. deserialize wraps the object in
 * JsonLocationCellSettings, whose getters parse their key on first call, cache it, and fall back
 * to the matching LocationCellSettings.Default value when the key is absent. A partial object
 * therefore still gives complete settings, while a present but non-numeric value throws only when
 * its getter runs.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LocationCellSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationCellSettingsSerializer : ItemSerializer<LocationCellSettings> {
    companion object

    class JsonLocationCellSettings(json: JsonObject): LocationCellSettings {
        /**
         * JSON keys differ from the getter names (locationMinAccuracy for getMinAccuracy), so
         * serialize and these reads must be renamed together.
         */
        private val minAccuracyValue: Int by lazy {
            json.get("locationMinAccuracy")?.asInt
                    ?: LocationCellSettings.Default.minAccuracy
        }
        private val maxElapsedTimeValue: Int by lazy {
            json.get("locationMaxElapsedTime")?.asInt
                ?: LocationCellSettings.Default.maxElapsedTime
        }

        /**
         * The fallback here is Default.geohashLevel, so an absent key yields the default
         * geohash level.
         */
        private val geohashLevelValue: Int by lazy {
            json.get("locationGeohashLevel")?.asInt
                ?: LocationCellSettings.Default.getGeohashLevel()
        }

        /**
         * Only a missing key takes the default. A key present as JSON null gives JsonNull, whose
         * asLong throws.
         */
        private val cellBanTimeValue: Long by lazy {
            json.get("cellBanTime")?.asLong ?: LocationCellSettings.Default.cellBanTime
        }

        override fun getMinAccuracy(): Int = minAccuracyValue
        override fun getCellBanTime(): Long = cellBanTimeValue
        override fun getMaxElapsedTime(): Int = maxElapsedTimeValue
        override fun getGeohashLevel(): Int = geohashLevelValue

    }

    /**
     * Every value is written even when it equals the Default one, so reading the result back never
     * reaches a fallback.
     */
    override fun serialize(src: LocationCellSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("locationMinAccuracy", src.getMinAccuracy())
            addProperty("locationMaxElapsedTime", src.getMaxElapsedTime())
            addProperty("locationGeohashLevel", src.getGeohashLevel())
            addProperty("cellBanTime", src.getCellBanTime())
        }
    }

    /**
     * Null input yields null. The JSON is not read until a getter is called.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationCellSettings? {
        return json?.let { (json as JsonObject).let { js -> JsonLocationCellSettings(js) } }

    }
}
