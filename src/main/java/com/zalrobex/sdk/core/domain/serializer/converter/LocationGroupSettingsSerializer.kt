package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.AdSdkRegistry
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

/**
 * Despite the class name, this handles AdSdkRegistry, using location and Wi-Fi grouping keys.
 */
class LocationGroupSettingsSerializer : ItemSerializer<AdSdkRegistry> {
    companion object

    /**
     * Unlike the other adapters here, fields are read eagerly, so a present but mistyped value
     * throws while the object is being built. Absent keys fall back to AdSdkRegistry.Default.
     */
    class JsonAdSdkRegistry(json: JsonObject) : AdSdkRegistry {
        private val maxDistance: Int =
            json.get("maxDistance")?.asInt
                ?: AdSdkRegistry.Default.maxDistance

        private val maxAccuracy: Int =
            json.get("maxAccuracy")?.asInt
                ?: AdSdkRegistry.Default.maxAccuracy

        private val minWifiRssi: Int =
            json.get("minWifiRssi")?.asInt
                ?: AdSdkRegistry.Default.minWifiRssi

        private val maxWifi: Int =
            json.get("maxWifi")?.asInt
                ?: AdSdkRegistry.Default.maxWifi

        /**
         * Read as Long, matching the Long written by serialize; a value beyond Long range fails to
         * parse.
         */
        private val minTimeTriggerWifiScan: Long =
            json.get("minTimeTriggerWifiScan")?.asLong
                ?: AdSdkRegistry.Default.minTimeTriggerWifiScan

        private val maxTimeGroupByWifiScan: Long =
            json.get("maxTimeGroupByWifiScan")?.asLong
                ?: AdSdkRegistry.Default.maxTimeGroupByWifiScan

        override fun getMinTimeTriggerWifiScan(): Long = minTimeTriggerWifiScan
        override fun getMaxWifi() = maxWifi
        override fun getMinWifiRssi(): Int = minWifiRssi
        override fun getMaxAccuracy(): Int = maxAccuracy
        override fun getMaxTimeGroupByWifiScan(): Long = maxTimeGroupByWifiScan
        override fun getMaxDistance(): Int = maxDistance
    }

    /**
     * All six fields are always written; none are omitted the way zero limits are in the KPI
     * adapters.
     */
    override fun serialize(src: AdSdkRegistry?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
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
     * A non-object element fails the cast with a ClassCastException.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AdSdkRegistry? {
        return json?.let { (json as JsonObject).let { js -> JsonAdSdkRegistry(js) } }
    }
}
