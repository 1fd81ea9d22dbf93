/*
 * Declares the limits for reading app statistics and a store of the dates each kind was last sent.
 * Default turns fine grain data off and sets every history limit to zero. The repository pairs
 * those settings with four dates.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** How far back app statistics are read: data per day, usage per day, week and month. */
interface AppStatsSettings {
    fun shouldGetFineGrainData(): Boolean
    val dataMaxDays: Int
    val usageMaxDays: Int
    val usageMaxWeeks: Int
    val usageMaxMonths: Int

    /** Nothing configured: no fine grain data and no history. */
    object Default : AppStatsSettings {
        override fun shouldGetFineGrainData(): Boolean = false
        override val dataMaxDays: Int = 0
        override val usageMaxDays: Int = 0
        override val usageMaxWeeks: Int = 0
        override val usageMaxMonths: Int = 0
    }
}

/** The app statistics settings and the last dates each kind of statistic was sent. */
interface AppStatsDateRepository : SettingsRepository<AppStatsSettings> {
    /**
     * All four dates go in one call, so a caller changing only one kind passes the other three as
     * read from the getters.
     */
    fun updateSentDates(dataDaily: WeplanDate, usageDaily: WeplanDate, usageWeekly: WeplanDate, usageMonthly: WeplanDate)
    fun getDataDailyDate(): WeplanDate
    fun getUsageDailyDate(): WeplanDate
    fun getUsageWeeklyDate(): WeplanDate
    fun getUsageMonthlyDate(): WeplanDate
}
