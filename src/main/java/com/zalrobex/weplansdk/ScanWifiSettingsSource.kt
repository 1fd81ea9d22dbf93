/*
 * Wifi scan settings: how many networks to keep, the minimum RSSI, and two ban times. Default sets
 * every one of them to zero.
 */
package com.zalrobex.weplansdk

interface ScanWifiSettingsSource {
    val maxWifi: Int
    val banTime: Long
    val forceScanBanTime: Long
    val minWifiRssi: Int

    object Default : ScanWifiSettingsSource {
        override val maxWifi: Int = 0
        override val banTime: Long = 0L
        override val forceScanBanTime: Long = 0L
        override val minWifiRssi: Int = 0
    }
}
