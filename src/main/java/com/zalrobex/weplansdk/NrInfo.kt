/*
 * 5G availability flags. Default is all false, and isUnknown checks identity with Default, so
 * another instance holding the same false values does not count as unknown.
 */
package com.zalrobex.weplansdk

interface NrInfo {
    val isNrAvailable: Boolean
    val isEnDcAvailable: Boolean
    val isDcNrRestricted: Boolean

    /** True for the default, nothing-known info. */
    fun isUnknown(): Boolean = this === Default

    object Default : NrInfo {
        override val isNrAvailable: Boolean = false
        override val isEnDcAvailable: Boolean = false
        override val isDcNrRestricted: Boolean = false
    }
}
