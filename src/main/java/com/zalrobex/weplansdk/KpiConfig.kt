/*
 * Configures when KPI tests run: whether they run automatically, on which connections, coverage
 * levels and screen states, and the ban time for mobile, wifi and other networks. Default turns
 * the automatic test off, with empty lists and zero ban times.
 */
package com.zalrobex.weplansdk

interface KpiConfig {
    fun getAutoTest(): Boolean
    fun getConnectionList(): List<NetworkType>
    fun getCoverageList(): List<CoverageLevel>
    fun getScreenStateList(): List<ScreenState>
    fun getBanTimeMobile(): Int
    fun getBanTimeWifi(): Int
    fun getBanTimeDefault(): Int

    object Default : KpiConfig {
        override fun getAutoTest(): Boolean = false
        override fun getConnectionList(): List<NetworkType> = emptyList()
        override fun getCoverageList(): List<CoverageLevel> = emptyList()
        override fun getScreenStateList(): List<ScreenState> = emptyList()
        override fun getBanTimeMobile(): Int = 0
        override fun getBanTimeWifi(): Int = 0
        override fun getBanTimeDefault(): Int = 0
    }
}
