/*
 * Switches for the bad-accuracy and wifi-scan triggers; Default leaves both disabled.
 */
package com.zalrobex.weplansdk

interface TriggerConfig {
    fun isBadAccuracyEnabled(): Boolean
    fun isScanWifiEnabled(): Boolean

    object Default : TriggerConfig {
        override fun isBadAccuracyEnabled(): Boolean = false
        override fun isScanWifiEnabled(): Boolean = false
    }
}
