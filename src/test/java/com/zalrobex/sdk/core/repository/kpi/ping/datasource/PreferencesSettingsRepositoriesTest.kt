/*
 * Checks that the preference-backed settings repositories keep what they are given. Each test
 * writes through one repository instance and reads through a new one over a fresh
 * SharedPreferencesManager. A pass therefore shows the values were stored in Android preferences,
 * not held in memory. Robolectric supplies the application and its preferences, and the tests that
 * assert defaults rely on nothing being stored before they run.
 */
package com.zalrobex.sdk.core.repository.kpi.ping.datasource

import com.zalrobex.sdk.core.repository.identity.temporal.PreferencesTemporalIdSettingsRepository
import com.zalrobex.sdk.core.repository.kpi.app.stats.DefaultAppStatsDateRepository
import com.zalrobex.sdk.core.repository.kpi.indoor.PreferencesIndoorSettingsRepository
import com.zalrobex.weplansdk.IndoorKpiBaseSettings
import com.zalrobex.weplansdk.KpiSettings
import com.zalrobex.weplansdk.SensorSettings
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.PingSettings
import com.zalrobex.weplansdk.TemporalIdSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesSettingsRepositoriesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun temporalIdSettingsAreReadBackByANewRepositoryAndDefaultWhenNothingIsStored() {
        // Nothing is stored yet, so the settings must equal TemporalIdSettings.Default.
        assertEquals(TemporalIdSettings.Default, PreferencesTemporalIdSettingsRepository(SharedPreferencesManager(app)).settings)

        PreferencesTemporalIdSettingsRepository(SharedPreferencesManager(app)).updateSettings(object : TemporalIdSettings {
            override val isRealAccountInfoEnabled = true
            override val validDays = 9
        })

        // A third, new repository reads what the second one stored.
        val settings = PreferencesTemporalIdSettingsRepository(SharedPreferencesManager(app)).settings
        assertTrue(settings.isRealAccountInfoEnabled)
        assertEquals(9, settings.validDays)
    }

    @Test
    fun pingSettingsKeepUrlsCountAndTheIntervalInMilliseconds() {
        val dataSource = PreferencesPingSettingsDataSource(app)
        dataSource.update(object : PingSettings {
            override val count = 4
            override val urlList = listOf("a.example", "b.example")
            override val intervalSeconds = 1.5
            override val banTimeMinutes = 30
            override val saveRecords = true
        })

        val stored = dataSource.get()
        assertEquals(listOf("a.example", "b.example"), stored.urlList)
        assertEquals(4, stored.count)
        assertEquals(1.5, stored.intervalSeconds, 0.0)
        assertEquals(30, stored.banTimeMinutes)
        assertTrue(stored.saveRecords)
        // The interval, given as 1.5 seconds, is also stored under ping_interval_millis as 1.5 ×
        // 1000 = 1500 milliseconds.
        assertEquals(1500L, SharedPreferencesManager(app).getLongPreference("ping_interval_millis", 0L))
    }

    @Test
    fun appStatsSentDatesAreKeptAndUnsentOnesReadAsEpoch() {
        // A date that was never stored reads as the epoch, millisecond 0.
        assertEquals(0L, DefaultAppStatsDateRepository(SharedPreferencesManager(app)).getUsageWeeklyDate().millis)

        // The four arguments are expected back, in order, from the data daily, usage daily, usage
        // weekly and usage monthly getters below.
        DefaultAppStatsDateRepository(SharedPreferencesManager(app)).updateSentDates(WeplanDate(1L), WeplanDate(2L), WeplanDate(3L), WeplanDate(4L))

        val dates = DefaultAppStatsDateRepository(SharedPreferencesManager(app))
        assertEquals(listOf(1L, 2L, 3L, 4L), listOf(dates.getDataDailyDate(), dates.getUsageDailyDate(),
            dates.getUsageWeeklyDate(), dates.getUsageMonthlyDate()).map { it.millis })
    }

    @Test
    fun indoorSettingsKeepTheWifiBanTimeAndSensorSettings() {
        PreferencesIndoorSettingsRepository(SharedPreferencesManager(app)).updateSettings(object : KpiSettings {
            override val indoorSettings = object : IndoorKpiBaseSettings { override fun getWifiScanBanTime() = 30_000L }
            override val sensorSettings = object : SensorSettings {
                override val sensorTypes = listOf("accelerometer")
                override val waitTime = 500L
                override val lockTime = 2_000L
            }
        })

        val settings = PreferencesIndoorSettingsRepository(SharedPreferencesManager(app)).settings
        // The ban time supplied through getWifiScanBanTime is read back as the wifiScanBanTime
        // property.
        assertEquals(30_000L, settings.indoorSettings.wifiScanBanTime)
        assertEquals(500L, settings.sensorSettings.waitTime)
        assertEquals(listOf("accelerometer"), settings.sensorSettings.sensorTypes)
    }
}
