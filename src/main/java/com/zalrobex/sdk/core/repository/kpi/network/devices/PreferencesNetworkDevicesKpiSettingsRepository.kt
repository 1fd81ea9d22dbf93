/*
 * Stores network device KPI settings in preferences as one JSON string and caches them in memory.
 * saveSettings writes the string through a Gson that uses NetworkDevicesSettingsSerializer, so
 * only delay and timeout are persisted, and then replaces the cache. getSettings returns the
 * cache, or loads and parses the stored string, and falls back to NetworkDevicesSettings.Default
 * when nothing is stored.
 */
package com.zalrobex.sdk.core.repository.kpi.network.devices

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkDevicesKpiSettingsRepository
import com.zalrobex.weplansdk.NetworkDevicesSettings
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PreferencesNetworkDevicesKpiSettingsRepository(
    private val preferencesManager: PreferencesManager
) : NetworkDevicesKpiSettingsRepository {

    private var settingsCache: NetworkDevicesSettings? = null

    override fun getSettings(): NetworkDevicesSettings {
        return (settingsCache ?: loadSettings())
    }

    override fun saveSettings(settings: NetworkDevicesSettings) {
        preferencesManager.saveStringPreference(
            "NetworkDevicesSettings", gson.toJson(settings, NetworkDevicesSettings::class.java)
        )
        settingsCache = settings
    }

    /**
     * Only a parsed value is cached. When nothing is stored, Default is returned without caching,
     * so each getSettings call reads preferences again until settings are saved or a stored string
     * is loaded.
     */
    private fun loadSettings(): NetworkDevicesSettings {
        return preferencesManager.getStringPreference("NetworkDevicesSettings", "")
            .takeIf { it.isNotEmpty() }
            ?.run {
                gson.fromJson(this, NetworkDevicesSettings::class.java)
            }?.apply {
                settingsCache = this
            } ?: NetworkDevicesSettings.Default
    }

    class NetworkDevicesSettingsSerializer : JsonSerializer<NetworkDevicesSettings>,
        JsonDeserializer<NetworkDevicesSettings> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): NetworkDevicesSettings? {
            return json?.let {
                // The element must be a JSON object; it is kept and read lazily by
                // JsonNetworkDevicesSettings.
                JsonNetworkDevicesSettings(it as JsonObject)
            }
        }

        override fun serialize(
            src: NetworkDevicesSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.run {
                JsonObject().apply {
                    // For example, a delay of 5000 and a timeout of 10 give
                    // {"delay":5000,"timeout":10}.
                    addProperty(DELAY_KEY, delay)
                    addProperty(TIMEOUT_KEY, timeout)
                }
            }
        }

        class JsonNetworkDevicesSettings(
            json: JsonObject
        ) : NetworkDevicesSettings {

            /**
             * Both values are parsed lazily on first access and have no fallback, so they rely on
             * the stored object holding both keys.
             */
            private val parsedDelay by lazy { json[DELAY_KEY].asLong }
            private val parsedTimeout by lazy { json[TIMEOUT_KEY].asInt }

            override fun getDelay(): Long {
                return parsedDelay
            }

            override fun getTimeout(): Int {
                return parsedTimeout
            }
        }

        companion object {
            private const val DELAY_KEY = "delay"
            private const val TIMEOUT_KEY = "timeout"
        }

    }

    companion object {
        /**
         * Created on first use and shared by every instance of the repository.
         */
        private val gson: Gson by lazy {
            GsonFactory.create {
                registerTypeAdapter(
                    NetworkDevicesSettings::class.java, NetworkDevicesSettingsSerializer()
                )
            }
        }
    }
}
