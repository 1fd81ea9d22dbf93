/*
 * Settings for wifi provider lookup: whether SSID info is enabled, a database update date, how
 * many days unknown-wifi entries stay valid and whether to update on invalidation. Defaults turns
 * both switches off, gives 0 days and builds the date from 0.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

interface WifiProviderSettings {
    val ssidInfoEnabled: Boolean
    val databaseUpdate: WeplanDate
    val unknownWifiValidDays: Int
    val updateOnInvalidation: Boolean

    object Defaults : WifiProviderSettings {
        override val ssidInfoEnabled: Boolean = false
        override val databaseUpdate: WeplanDate = WeplanDate(0L)
        override val unknownWifiValidDays: Int = 0
        override val updateOnInvalidation: Boolean = false
    }
}
