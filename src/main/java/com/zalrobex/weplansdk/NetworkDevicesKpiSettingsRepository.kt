/*
 * Reads and writes a single NetworkDevicesSettings value.
 */
package com.zalrobex.weplansdk

/** Keeps the network devices KPI settings. */
interface NetworkDevicesKpiSettingsRepository {
    fun getSettings(): NetworkDevicesSettings
    fun saveSettings(settings: NetworkDevicesSettings)
}
