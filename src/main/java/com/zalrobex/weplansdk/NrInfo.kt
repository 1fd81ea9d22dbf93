package com.zalrobex.weplansdk

interface NrInfo {
    val isNrAvailable: Boolean
    val isEnDcAvailable: Boolean
    val isDcNrRestricted: Boolean

    object Default : NrInfo {
        override val isNrAvailable: Boolean = false
        override val isEnDcAvailable: Boolean = false
        override val isDcNrRestricted: Boolean = false
    }
}
