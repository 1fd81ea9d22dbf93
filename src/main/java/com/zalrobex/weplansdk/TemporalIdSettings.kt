/*
 * Holds the temporal-id values in effect; Default sends no real account info and keeps ids valid
 * for zero days.
 */
package com.zalrobex.weplansdk

/** Whether the real account info is sent, and for how many days a temporal id stays valid. */
interface TemporalIdSettings {
    val isRealAccountInfoEnabled: Boolean
    val validDays: Int

    object Default : TemporalIdSettings {
        override val isRealAccountInfoEnabled: Boolean = false
        override val validDays: Int = 0
    }
}
