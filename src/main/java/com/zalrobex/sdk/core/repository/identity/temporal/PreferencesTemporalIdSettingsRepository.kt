/*
 * Persists one TemporalIdSettings value as a JSON string under a single preferences key and serves
 * it back through an in-memory cache. Writes go to the cache and to preferences together. Reads
 * try the cache, then the stored JSON, then TemporalIdSettings.Default. The nested serializer is
 * registered on a lazily built Gson shared by all instances; it writes the two settings fields and
 * rebuilds them as a JsonTemporalIdSettings whose missing keys fall back to the defaults.
 */
package com.zalrobex.sdk.core.repository.identity.temporal

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.PreferencesManager
import com.zalrobex.weplansdk.SettingsRepository
import com.zalrobex.weplansdk.TemporalIdSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class PreferencesTemporalIdSettingsRepository(private val preferencesManager: PreferencesManager) : SettingsRepository<TemporalIdSettings> {

    companion object {
        private const val TEMPORAL_ID_SETTINGS_KEY = "TemporalIdSettings"

        /**
         * Built once on first use and shared by every repository instance, so the custom adapter
         * governs both toJson and fromJson below.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(TemporalIdSettings::class.java, TemporalIdSettingsSerializer())
                .create()
        }
    }

    private var cachedSettings: TemporalIdSettings? = null

    override fun updateSettings(settings: TemporalIdSettings) {
        cachedSettings = settings
        val json = gson.toJson(settings, TemporalIdSettings::class.java)
        preferencesManager.saveStringPreference(TEMPORAL_ID_SETTINGS_KEY, json)
    }

    // Falls back to the default settings when nothing has been stored yet
    override val settings: TemporalIdSettings
        get() = cachedSettings ?: loadSettings()?.also {
            cachedSettings = it
        } ?: TemporalIdSettings.Default

    private fun loadSettings(): TemporalIdSettings? {
        val json = preferencesManager.getStringPreference(TEMPORAL_ID_SETTINGS_KEY, "")
        // The empty string passed as the default to getStringPreference marks that nothing was
        // saved, so parsing is skipped and null returned.
        return if (json.isNotEmpty()) {
            gson.fromJson(json, TemporalIdSettings::class.java)
        } else {
            null
        }
    }

    class TemporalIdSettingsSerializer: ItemSerializer<TemporalIdSettings> {

        companion object {
            private const val isRealAccountInfoEnabledKey = "realAccountInfoEnabled"
            private const val validDaysKey = "validDays"
        }

        /**
         * Reads both fields once, at construction. A key missing from the stored JSON takes its
         * value from TemporalIdSettings.Default, so JSON lacking validDays still loads.
         */
        class JsonTemporalIdSettings(json: JsonObject): TemporalIdSettings {

            override val isRealAccountInfoEnabled: Boolean =
                json.get(isRealAccountInfoEnabledKey)?.asBoolean ?: TemporalIdSettings.Default.isRealAccountInfoEnabled

            override val validDays: Int =
                json.get(validDaysKey)?.asInt ?: TemporalIdSettings.Default.validDays

        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TemporalIdSettings? {
            if (json == null) return null
            // Assumes an object: any other JSON element throws ClassCastException on this cast.
            return JsonTemporalIdSettings(json as JsonObject)
        }

        override fun serialize(src: TemporalIdSettings?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return if (src == null) null
            else {
                JsonObject().apply {
                    addProperty(isRealAccountInfoEnabledKey, src.isRealAccountInfoEnabled)
                    addProperty(validDaysKey, src.validDays)
                }
            }

        }

    }

}
