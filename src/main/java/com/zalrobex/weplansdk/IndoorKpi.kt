/*
 * Groups the indoor KPI base settings with its sensor settings.
 */
package com.zalrobex.weplansdk

interface IndoorKpi {
    val base: IndoorKpiBase
    val sensor: SensorAcquisitionSettings
}
