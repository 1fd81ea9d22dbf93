/*
 * Stores indoor KPI settings as a JSON object with a "base" sub-object and a "sensor" sub-object.
 * A single lazily built Gson in the companion registers hierarchy adapters for IndoorKpiBase and
 * SensorAcquisitionSettings. serialize uses it to write both parts, and IndoorKpiSettings uses it
 * to read them back. Both directions map null input to null. A missing sub-object falls back to
 * the matching Default. IndoorKpiBaseSerializer handles the single wifiScanBanTime key of the base
 * part.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.IndoorKpi
import com.zalrobex.weplansdk.IndoorKpiBase
import com.zalrobex.weplansdk.SensorAcquisitionSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class IndoorKpiSettingsSerializer : ItemSerializer<IndoorKpi> {

    companion object {
        /**
         * The Gson is built on first use and shared by every serializer instance and every
         * IndoorKpiSettings object.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(IndoorKpiBase::class.java, IndoorKpiBaseSerializer())
                .registerTypeHierarchyAdapter(
                    SensorAcquisitionSettings::class.java,
                    SensorAcquisitionSettingsSerializer()
                )
                .create()
        }
    }

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): IndoorKpi? {
        // A null element returns null; an element that is not a JSON object makes the cast throw
        // instead.
        val indoorKpiData = json as JsonObject? ?: return null
        return IndoorKpiSettings(indoorKpiData)
    }

    override fun serialize(src: IndoorKpi?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            // The declared type is passed so that the registered hierarchy adapter is chosen,
            // whatever the runtime class of src.
            add("base", gson.toJsonTree(src.base, IndoorKpiBase::class.java))
            add("sensor", gson.toJsonTree(src.sensor, SensorAcquisitionSettings::class.java))
        }
    }

    class IndoorKpiSettings(json: JsonObject) : IndoorKpi {
        /**
         * A "base" value that is not a JSON object makes asJsonObject throw; only a missing key
         * reaches IndoorKpiBase.Default.
         */
        override val base: IndoorKpiBase =
            json.get("base")?.asJsonObject?.let {
                gson.fromJson(it, IndoorKpiBase::class.java)
            } ?: IndoorKpiBase.Default

        override val sensor: SensorAcquisitionSettings =
            json.get("sensor")?.asJsonObject?.let {
                gson.fromJson(it, SensorAcquisitionSettings::class.java)
            } ?: SensorAcquisitionSettings.Default
    }

    class IndoorKpiBaseSerializer : JsonSerializer<IndoorKpiBase>, JsonDeserializer<IndoorKpiBase> {

        companion object {
            /**
             * serialize and IndoorKpiBaseSettings share this one key constant, so the written and
             * read names cannot drift apart.
             */
            private const val wifiScanBanTime = "wifiScanBanTime"
        }

        override fun deserialize(
            json: JsonElement?,
            type: Type?,
            context: JsonDeserializationContext?
        ): IndoorKpiBase? {
            val jsonObject = json as JsonObject? ?: return null
            return IndoorKpiBaseSettings(jsonObject)
        }

        override fun serialize(src: IndoorKpiBase?, type: Type?, context: JsonSerializationContext?): JsonElement? {
            return if (src == null) null else JsonObject().apply {
                addProperty(wifiScanBanTime, src.wifiScanBanTime())
            }
        }

        class IndoorKpiBaseSettings(json: JsonObject) : IndoorKpiBase {
            /**
             * The value is read on first call and falls back to the default object's value when
             * the key is missing.
             */
            private val wifiScanBanTime: Long by lazy {
                json.get(IndoorKpiBaseSerializer.wifiScanBanTime)?.asLong ?: IndoorKpiBase.Default.wifiScanBanTime()
            }

            override fun wifiScanBanTime(): Long = wifiScanBanTime
        }


    }
}
