/*
 * Saves ping settings as five separate preferences and reads them back as a snapshot. update
 * stores the URL list as a JSON array string, along with the count, the interval in milliseconds,
 * the ban time and the save-records flag. get creates a new PreferencePingSettings on each call,
 * and its constructor reads every value once, so a later update does not change a snapshot that
 * already exists.
 */
package com.zalrobex.sdk.core.repository.kpi.ping.datasource

import android.content.Context
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.PingSettingsDataSource
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Preferences backed cache.
 */
class PreferencesPingSettingsDataSource(context: Context):
    PingSettingsDataSource<PreferencesPingSettingsDataSource.PreferencePingSettings> {

    /**
     * Created on the first update or get call.
     */
    private val preferences: PreferencesManager by lazy { SharedPreferencesManager(context) }

    override fun update(pingSettings: PingSettings) {
        with (preferences) {
            saveStringPreference(
                PING_URL_LIST_KEY,
                gson.toJson(pingSettings.urlList, object: TypeToken<List<String>>(){}.type)
            )
            saveIntPreference(PING_COUNT_KEY, pingSettings.count)
            // Seconds become whole milliseconds by truncation; for example, 1.5 becomes 1500 and
            // 0.0015 becomes 1.
            saveLongPreference(PING_INTERVAL_KEY, (pingSettings.intervalSeconds * 1000).toLong())
            saveIntPreference(PING_BAN_TIME_KEY, pingSettings.banTimeMinutes)
            saveBooleanPreference(PING_SAVE_RECORDS_KEY, pingSettings.saveRecords)
        }
    }

    override fun get(): PreferencePingSettings {
        return PreferencePingSettings(preferences, gson)
    }

    class PreferencePingSettings constructor(preferencesManager: PreferencesManager, gson: Gson): PingSettings {

        /**
         * A missing list defaults to "[]", which parses to an empty list.
         */
        private val urlListJson: String = preferencesManager.getStringPreference(PING_URL_LIST_KEY, "[]")

        private val urls: List<String> = GsonFactory.create().fromJson(urlListJson, object : TypeToken<List<String>>() {}.type)

        private val pingCount: Int = preferencesManager.getIntPreference(PING_COUNT_KEY, 0)

        /**
         * Converts milliseconds back to seconds; for example, 1500 reads as 1.5.
         */
        private val pingIntervalInSeconds: Double = preferencesManager.getLongPreference(PING_INTERVAL_KEY, 0L).toDouble() / 1000

        private val pingBanTimeInMinutes: Int = preferencesManager.getIntPreference(PING_BAN_TIME_KEY, 0)

        /**
         * Count, interval and ban time default to 0, but this flag defaults to
         * PingSettings.Default.saveRecords.
         */
        private val shouldSaveRecords: Boolean = preferencesManager.getBooleanPreference(PING_SAVE_RECORDS_KEY, PingSettings.Default.saveRecords)

        override val urlList: List<String>
            get() = urls

        override val count get() = pingCount

        override val intervalSeconds: Double
            get() = pingIntervalInSeconds

        override val banTimeMinutes get() = pingBanTimeInMinutes

        override val saveRecords: Boolean
            get() = shouldSaveRecords

    }

    companion object {

        private const val PING_URL_LIST_KEY = "ping_url_list"
        private const val PING_COUNT_KEY = "ping_count"
        private const val PING_INTERVAL_KEY = "ping_interval_millis"
        private const val PING_BAN_TIME_KEY = "ping_ban_time"
        private const val PING_SAVE_RECORDS_KEY = "ping_save_records"

        private val gson: Gson by lazy {
            GsonFactory.create(emptyList())
        }

    }
}
