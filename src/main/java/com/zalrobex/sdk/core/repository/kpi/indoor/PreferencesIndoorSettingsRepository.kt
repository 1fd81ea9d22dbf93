/*
 * Persists indoor KPI settings in preferences as two JSON strings, one for the indoor base
 * settings and one for the sensor settings, and keeps the combined KpiSettings in memory.
 * updateSettings writes both strings and then replaces the cache. The settings getter returns the
 * cache, or rebuilds it from the stored strings and uses each part's Default when nothing is
 * stored. Indoor JSON passes through a shared Gson that has IndoorKpiBaseSerializer registered, so
 * only the wifi scan ban time is stored.
 */
package com.zalrobex.sdk.core.repository.kpi.indoor

import com.zalrobex.weplansdk.IndoorKpiBaseSettings
import com.zalrobex.weplansdk.KpiSettings
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.SensorSettings
import com.zalrobex.weplansdk.SettingsRepository
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PreferencesIndoorSettingsRepository(
    private val preferencesManager: PreferencesManager
) : SettingsRepository<KpiSettings> {

    /**
     * Once this is set, the getter stops reading preferences, so only updateSettings changes what
     * it returns.
     */
    private var settingsCache: KpiSettings? = null

    private fun saveIndoorSettings(indoorSettings: IndoorKpiBaseSettings) {
        preferencesManager.saveStringPreference("IndoorKpiBaseSettings", gson.toJson(indoorSettings, IndoorKpiBaseSettings::class.java))
    }

    private fun saveSensorSettings(sensorAcquisitionSettings: SensorSettings) {
        preferencesManager.saveStringPreference("IndoorSensorSettings", sensorAcquisitionSettings.toJsonString())
    }

    override fun updateSettings(settings: KpiSettings) {
        saveIndoorSettings(settings.indoorSettings)
        saveSensorSettings(settings.sensorSettings)

        settingsCache = settings
    }

    override val settings: KpiSettings get() {
        return settingsCache ?: SettingsHolder(
            indoor = loadIndoorSettings(),
            sensorSettings = loadSensorSettings()
        ).also {
            settingsCache = it
        }
    }

    private fun loadIndoorSettings(): IndoorKpiBaseSettings {
        val json = preferencesManager.getStringPreference("IndoorKpiBaseSettings", "")

        // An empty string is the default for a missing key, so when nothing is stored the Default
        // is returned instead of parsing.
        return if (json.isEmpty()) IndoorKpiBaseSettings.Default
        else gson.fromJson(json, IndoorKpiBaseSettings::class.java)
    }

    private fun loadSensorSettings(): SensorSettings {
        val json = preferencesManager.getStringPreference("IndoorSensorSettings", "")
        // A stored string that fromJsonString turns into null also falls back to Default.
        return if (json.isNotEmpty()) SensorSettings.fromJsonString(json) ?: SensorSettings.Default
        else SensorSettings.Default
    }

    class SettingsHolder(
        indoor: IndoorKpiBaseSettings,
        override val sensorSettings: SensorSettings
    ) : KpiSettings {
        override val indoorSettings: IndoorKpiBaseSettings = indoor
    }


    class IndoorKpiBaseSerializer : JsonSerializer<IndoorKpiBaseSettings>, JsonDeserializer<IndoorKpiBaseSettings> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): IndoorKpiBaseSettings? {
            // Expects a JSON object, which is wrapped as it is, so the field is only parsed when
            // it is first read.
            return json?.let { JsonIndoorKpiBaseSettings(it as JsonObject) }
        }

        override fun serialize(
            src: IndoorKpiBaseSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    // Only this one field is written; for example, a ban time of 60000 becomes
                    // {"wifiScanBanTime":60000}.
                    addProperty(WIFI_SCAN_BAN_TIME_KEY, it.wifiScanBanTime)
                }
            }
        }

        class JsonIndoorKpiBaseSettings(json: JsonObject): IndoorKpiBaseSettings {
            /**
             * Parsed once, on first access. A missing key makes getAsJsonPrimitive return null, so
             * {} yields the Default's ban time.
             */
            private val parsedWifiScanBanTime by lazy { json.getAsJsonPrimitive(WIFI_SCAN_BAN_TIME_KEY)?.asLong ?: IndoorKpiBaseSettings.Default.wifiScanBanTime }

            override fun getWifiScanBanTime(): Long {
                return parsedWifiScanBanTime
            }
        }

        companion object {
            private const val WIFI_SCAN_BAN_TIME_KEY = "wifiScanBanTime"
        }

    }

    companion object {
        /**
         * Built on first use and shared by all instances.
         */
        private val gson: Gson by lazy {
            val rawGson = com.zalrobex.weplansdk.GsonFactory.create {
                registerTypeAdapter(IndoorKpiBaseSettings::class.java, IndoorKpiBaseSerializer())
            }
            rawGson
        }
    }



}
