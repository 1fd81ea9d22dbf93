/*
 * The wifi scan ban time for indoor KPIs, 0 by default.
 */
package com.zalrobex.weplansdk

interface IndoorKpiBase {
    fun wifiScanBanTime(): Long

    object Default : IndoorKpiBase {
        override fun wifiScanBanTime(): Long = 0L
    }
}
