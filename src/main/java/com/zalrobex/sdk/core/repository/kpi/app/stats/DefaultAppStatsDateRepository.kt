/*
 * Keeps two independent records in preferences as JSON: the remote app-stats settings and the four
 * dates when data and usage stats were last sent. Each record has its own key and in-memory cache,
 * and a read path that tries the cache, then the stored JSON, then a fixed default
 * (AppStatsSettings.Default or DefaultStatsDates). One lazily built Gson carries both custom
 * adapters, which write plain JSON objects and read them back into lazy views whose fields parse
 * on first access. All four date getters go through loadDates, so whichever runs first decides
 * whether preferences are read.
 */
package com.zalrobex.sdk.core.repository.kpi.app.stats

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AppStatsDateRepository
import com.zalrobex.weplansdk.AppStatsSettings
import com.zalrobex.weplansdk.PreferencesManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class DefaultAppStatsDateRepository(private val preferences: PreferencesManager) : AppStatsDateRepository {

    companion object {
        private const val SENT_DATES_KEY = "AppStatsSentDates"
        private const val SETTINGS_KEY = "AppStatsRemoteSettings"

        /**
         * Adapters are registered for the interface types, and toJson and fromJson below pass
         * exactly those classes, so Gson selects these adapters for any implementation.
         */
        private val serializer: Gson by lazy {
            GsonBuilder()
                .registerTypeAdapter(StatsDates::class.java, AppStatsDateSerializer())
                .registerTypeAdapter(AppStatsSettings::class.java, AppStatsSettingsSerializer())
                .create()
        }
    }

    private var cachedSettings: AppStatsSettings? = null
    private var cachedDates: StatsDates? = null

    /**
     * Writes preferences first and updates the cache after, so a later settings read returns this
     * very object rather than a parsed copy.
     */
    override fun updateSettings(settings: AppStatsSettings) {
        serializer.toJson(settings, AppStatsSettings::class.java)?.let {
            preferences.saveStringPreference(SETTINGS_KEY, it)
        }
        cachedSettings = settings
    }

    override fun updateSentDates(
        dataDaily: WeplanDate,
        usageDaily: WeplanDate,
        usageWeekly: WeplanDate,
        usageMonthly: WeplanDate
    ) {
        // Argument order matches the SentDates constructor (data daily, usage daily, usage weekly,
        // usage monthly), which differs from the getter order of StatsDates.
        val newDates = SentDates(dataDaily, usageDaily, usageWeekly, usageMonthly)
        serializer.toJson(newDates, StatsDates::class.java)?.let {
            preferences.saveStringPreference(SENT_DATES_KEY, it)
        }
        cachedDates = newDates
    }

    override val settings: AppStatsSettings
        get() = cachedSettings ?: readSettings()?.also {
            cachedSettings = it
        } ?: AppStatsSettings.Default


    /**
     * Same cache, then storage, then default chain as settings; with nothing stored, every date
     * getter yields WeplanDate(0L).
     */
    private fun loadDates(): StatsDates = cachedDates
        ?: readDates()?.also {
            cachedDates = it
        } ?: DefaultStatsDates

    private fun readDates(): StatsDates? {
        // An empty string means nothing was saved under the key, so parsing is skipped and null
        // returned.
        val json = preferences.getStringPreference(SENT_DATES_KEY, "")
        return if (json.isNotEmpty()) {
            serializer.fromJson(json, StatsDates::class.java)
        } else {
            null
        }
    }

    private fun readSettings(): AppStatsSettings? {
        val json = preferences.getStringPreference(SETTINGS_KEY, "")
        return if (json.isNotEmpty()) {
            serializer.fromJson(json, AppStatsSettings::class.java)
        } else {
            null
        }
    }

    override fun getDataDailyDate(): WeplanDate = loadDates().dataDaily()

    override fun getUsageWeeklyDate(): WeplanDate = loadDates().usageWeekly()

    override fun getUsageMonthlyDate(): WeplanDate = loadDates().usageMonthly()

    override fun getUsageDailyDate(): WeplanDate = loadDates().usageDaily()


    interface StatsDates {
        fun dataDaily(): WeplanDate
        fun usageWeekly(): WeplanDate
        fun usageDaily(): WeplanDate
        fun usageMonthly(): WeplanDate
    }

    /**
     * Fallback for never-sent dates and for any key missing from stored JSON. Each call builds a
     * new WeplanDate(0L), which serializes as 0 through millis.
     */
    object DefaultStatsDates: StatsDates {
        override fun dataDaily(): WeplanDate = WeplanDate(0L)
        override fun usageWeekly(): WeplanDate = WeplanDate(0L)
        override fun usageDaily(): WeplanDate = WeplanDate(0L)
        override fun usageMonthly(): WeplanDate = WeplanDate(0L)
    }

    class SentDates(
        private val dataDailyDate: WeplanDate,
        private val usageDailyDate: WeplanDate,
        private val usageWeeklyDate: WeplanDate,
        private val usageMonthlyDate: WeplanDate
    ) : StatsDates {
        override fun dataDaily(): WeplanDate = dataDailyDate
        override fun usageWeekly(): WeplanDate = usageWeeklyDate
        override fun usageDaily(): WeplanDate = usageDailyDate
        override fun usageMonthly(): WeplanDate = usageMonthlyDate
    }

    class AppStatsSettingsSerializer : JsonSerializer<AppStatsSettings>,
        JsonDeserializer<AppStatsSettings> {

        companion object {
            private const val shouldGetFineGrainDataKey = "fineGrained"
            private const val dataMaxDaysKey = "dataMaxDays"
            private const val usageMaxDaysKey = "usageMaxDays"
            private const val usageMaxWeeksKey = "usageMaxWeeks"
            private const val usageMaxMonthsKey = "usageMaxMonths"

        }

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): AppStatsSettings? {
            if (json == null) return null
            return JsonSettings(json as JsonObject)
        }

        override fun serialize(
            src: AppStatsSettings?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            // Stores only the fine-grain flag and the four limits. These key strings must stay
            // stable, or previously saved JSON reads back as defaults.
            return if (src == null) null else JsonObject().apply {
                addProperty(shouldGetFineGrainDataKey, src.shouldGetFineGrainData())
                addProperty(dataMaxDaysKey, src.dataMaxDays)
                addProperty(usageMaxDaysKey, src.usageMaxDays)
                addProperty(usageMaxWeeksKey, src.usageMaxWeeks)
                addProperty(usageMaxMonthsKey, src.usageMaxMonths)
            }
        }

        /**
         * Each field is parsed on first access and then kept, and a key absent from the JSON
         * yields the matching AppStatsSettings.Default value. So the cast in deserialize is the
         * only check made eagerly.
         */
        class JsonSettings(json: JsonObject) : AppStatsSettings {
            private val fineGrainLazy = lazy {
                json.get(shouldGetFineGrainDataKey)?.asBoolean ?: AppStatsSettings.Default.shouldGetFineGrainData()
            }

            private val dataMaxDaysLazy = lazy {
                json.get(dataMaxDaysKey)?.asInt ?: AppStatsSettings.Default.dataMaxDays
            }

            private val usageMaxDaysLazy = lazy {
                json.get(usageMaxDaysKey)?.asInt ?: AppStatsSettings.Default.usageMaxDays
            }

            private val usageMaxWeeksLazy = lazy {
                json.get(usageMaxWeeksKey)?.asInt ?: AppStatsSettings.Default.usageMaxWeeks
            }

            private val usageMaxMonthsLazy = lazy {
                json.get(usageMaxMonthsKey)?.asInt ?: AppStatsSettings.Default.usageMaxMonths
            }

            override fun shouldGetFineGrainData(): Boolean = fineGrainLazy.value
            override val dataMaxDays: Int by dataMaxDaysLazy
            override val usageMaxDays: Int by usageMaxDaysLazy
            override val usageMaxWeeks: Int by usageMaxWeeksLazy
            override val usageMaxMonths: Int by usageMaxMonthsLazy

        }
    }

    class AppStatsDateSerializer: JsonSerializer<StatsDates>, JsonDeserializer<StatsDates> {

        companion object {
            private const val dailyDataKey = "dataDaily"
            private const val dailyUsageKey = "usageDaily"
            private const val weeklyUsageKey = "usageWeekly"
            private const val monthlyUsageKey = "usageMonthly"
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StatsDates? {
            // Any non-object JSON element fails on this cast with ClassCastException.
            return if (json == null) null
            else JsonStatsDates(json as JsonObject)
        }

        /**
         * Stores each date as its millis long. For example, a usageWeekly of WeplanDate(1000)
         * becomes "usageWeekly": 1000, and JsonStatsDates reads it back as WeplanDate(1000).
         */
        override fun serialize(src: StatsDates?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
            return if (src == null) null
            else
                JsonObject().apply {
                    addProperty(dailyDataKey, src.dataDaily().millis)
                    addProperty(dailyUsageKey, src.usageDaily().millis)
                    addProperty(weeklyUsageKey, src.usageWeekly().millis)
                    addProperty(monthlyUsageKey, src.usageMonthly().millis)
                }
        }

        /**
         * Holds the parsed JsonObject and converts each key to a WeplanDate lazily; a missing key
         * gives the DefaultStatsDates value.
         */
        class JsonStatsDates(json: JsonObject) : StatsDates {

            private val dataDailyLazy = lazy {
                json.get(dailyDataKey)?.asLong?.let { WeplanDate(it) } ?: DefaultStatsDates.dataDaily()
            }

            private val usageDailyLazy = lazy {
                json.get(dailyUsageKey)?.asLong?.let { WeplanDate(it) } ?: DefaultStatsDates.usageDaily()
            }

            private val usageWeeklyLazy = lazy {
                json.get(weeklyUsageKey)?.asLong?.let { WeplanDate(it) } ?: DefaultStatsDates.usageWeekly()
            }

            private val usageMonthlyLazy = lazy {
                json.get(monthlyUsageKey)?.asLong?.let { WeplanDate(it) } ?: DefaultStatsDates.usageMonthly()
            }

            override fun dataDaily(): WeplanDate = dataDailyLazy.value
            override fun usageWeekly(): WeplanDate = usageWeeklyLazy.value
            override fun usageDaily(): WeplanDate = usageDailyLazy.value
            override fun usageMonthly(): WeplanDate = usageMonthlyLazy.value
        }
    }
}
