/*
 * Remote switches for temporal ids; Default turns every switch off and gives zero valid days.
 */
package com.zalrobex.weplansdk

interface TemporalIdConfig {
    fun getValidDays(): Int
    fun isRealAccountInfoEnabled(): Boolean
    fun canUseTemporalId(): Boolean

    object Default : TemporalIdConfig {
        override fun getValidDays(): Int = 0
        override fun isRealAccountInfoEnabled(): Boolean = false
        override fun canUseTemporalId(): Boolean = false
    }
}
