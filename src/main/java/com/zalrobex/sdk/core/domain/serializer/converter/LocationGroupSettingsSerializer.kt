/*
 * Converts LocationGroupSettings to and from Gson JSON objects whose six keys match the getter
 * names. serialize always writes all six values. deserialize casts the element to JsonObject and
 * builds JsonLocationGroupSettings, which copies every value into a field in its constructor.
 * Errors in the JSON therefore surface inside deserialize, and the built object keeps no reference
 * to the JsonObject.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LocationGroupSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationGroupSettingsSerializer : ItemSerializer<LocationGroupSettings> {
    companion object

    /**
     * Unlike the other adapters here, fields are read eagerly, so a present but mistyped value
     * throws while the object is being built. Absent keys fall back to LocationGroupSettings.Default.
     */
    class JsonLocationGroupSettings(json: JsonObject) : LocationGroupSettings {
        /**
         * Distance, accuracy, RSSI and Wi-Fi count are read as Int. A key present as JSON null is
         * not absent, so it throws here instead of taking the default.
         */
        private val maxDistance: Int =
            json.get("maxDistance")?.asInt
                ?: LocationGroupSettings.Default.maxDistance

        private val maxAccuracy: Int =
            json.get("maxAccuracy")?.asInt
                ?: LocationGroupSettings.Default.maxAccuracy

        private val minWifiRssi: Int =
            json.get("minWifiRssi")?.asInt
                ?: LocationGroupSettings.Default.minWifiRssi

        private val maxWifi: Int =
            json.get("maxWifi")?.asInt
                ?: LocationGroupSettings.Default.maxWifi

        /**
         * The two scan times are read as Long, matching the Long values that serialize writes for
         * them.
         */
        private val minTimeTriggerWifiScan: Long =
            json.get("minTimeTriggerWifiScan")?.asLong
                ?: LocationGroupSettings.Default.minTimeTriggerWifiScan

        private val maxTimeGroupByWifiScan: Long =
            json.get("maxTimeGroupByWifiScan")?.asLong
                ?: LocationGroupSettings.Default.maxTimeGroupByWifiScan

        override fun getMinTimeTriggerWifiScan(): Long = minTimeTriggerWifiScan
        override fun getMaxWifi() = maxWifi
        override fun getMinWifiRssi(): Int = minWifiRssi
        override fun getMaxAccuracy(): Int = maxAccuracy
        override fun getMaxTimeGroupByWifiScan(): Long = maxTimeGroupByWifiScan
        override fun getMaxDistance(): Int = maxDistance
    }

    /**
     * These keys must match those read in JsonLocationGroupSettings. Renaming only one side makes
     * reads silently fall back to Default.
     */
    override fun serialize(src: LocationGroupSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("maxDistance", src.getMaxDistance())
            addProperty("maxAccuracy", src.getMaxAccuracy())
            addProperty("minWifiRssi", src.getMinWifiRssi())
            addProperty("maxWifi", src.getMaxWifi())
            addProperty("minTimeTriggerWifiScan", src.getMinTimeTriggerWifiScan())
            addProperty("maxTimeGroupByWifiScan", src.getMaxTimeGroupByWifiScan())
        }
    }

    /**
     * Null input yields null, and an element that is not a JSON object fails the cast before any
     * field is read.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationGroupSettings? {
        return json?.let { (json as JsonObject).let { js -> JsonLocationGroupSettings(js) } }
    }
}
