/*
 * Describes the CPU. Usage, temperature and frequency bounds have defaults of 0.0 and null, so an
 * implementation needs to give only the core list and the count.
 */
package com.zalrobex.weplansdk

interface CpuInfo {
    val coreList: List<CpuCore>
    val coreCount: Int
    val overallCpuUsage: Double get() = 0.0
    val overallCpuTemp: Double? get() = null
    val coreFreqMax: Int? get() = null
    val coreFreqMin: Int? get() = null
}
