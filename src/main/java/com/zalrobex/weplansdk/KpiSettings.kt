/*
 * Bundles the indoor base settings with the sensor acquisition settings, reached through the
 * SensorSettings alias.
 */
package com.zalrobex.weplansdk

/** The indoor KPI's settings: its base settings and the sensors it reads. */
interface KpiSettings {
    val indoorSettings: IndoorKpiBaseSettings
    val sensorSettings: SensorSettings
}

/** The sensor acquisition settings under the name the indoor settings use. */
typealias SensorSettings = SensorAcquisitionSettings
