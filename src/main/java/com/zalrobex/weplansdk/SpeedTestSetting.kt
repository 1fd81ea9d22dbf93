/*
 * Bundles a remote speed test setting: the KPI settings, the test config and the server. JSON
 * output goes through a lazily built, Gson-backed serializer, and SettingDefaults is built from
 * each part's default.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint

/** A speed test's remote setting: the KPI's own settings, the test config and the server to test against. */
interface SpeedTestSetting {
    val kpi: KpiConfig
    val config: SpeedTestConfig
    val server: TestPoint

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<SpeedTestSetting> by lazy { GsonFactory.serializer(SpeedTestSetting::class.java) }
    }

    object SettingDefaults : SpeedTestSetting {
        override val kpi: KpiConfig = KpiConfig.Default
        override val config: SpeedTestConfig = SpeedTestConfig.Default
        override val server: TestPoint = TestPoint.DefaultTestPoint
    }
}
