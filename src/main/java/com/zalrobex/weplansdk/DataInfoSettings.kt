/*
 * Settings for dropping old data; by default nothing is deleted and validDays is 0.
 */
package com.zalrobex.weplansdk

interface DataInfoSettings {
    val deleteOld: Boolean
    val validDays: Int

    object DataInfoSettingsDefaults : DataInfoSettings {
        override val deleteOld: Boolean = false
        override val validDays: Int = 0
    }
}
