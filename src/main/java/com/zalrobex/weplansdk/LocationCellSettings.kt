/*
 * Holds the limits used when matching location and cell readings: a minimum accuracy, a cell ban
 * time, a maximum elapsed time and the geohash level. Default gives 100, 60000, 60 and 7. The
 * first three are public constants, while the geohash level can only be read through its getter.
 */
package com.zalrobex.weplansdk

interface LocationCellSettings {
    fun getMinAccuracy(): Int
    fun getCellBanTime(): Long
    fun getMaxElapsedTime(): Int
    fun getGeohashLevel(): Int

    object Default : LocationCellSettings {
        const val minAccuracy: Int = 100
        const val cellBanTime: Long = 60000L
        const val maxElapsedTime: Int = 60
        private const val geohashLevel: Int = 7
        override fun getMinAccuracy(): Int = minAccuracy
        override fun getCellBanTime(): Long = cellBanTime
        override fun getMaxElapsedTime(): Int = maxElapsedTime
        override fun getGeohashLevel(): Int = geohashLevel
    }
}
