/*
 * Flags for the platform's light and deep idle modes, both off by default.
 */
package com.zalrobex.weplansdk

interface DeviceIdleState {
    val light: Boolean
    val deep: Boolean

    object Defaults : DeviceIdleState {
        override val light: Boolean = false
        override val deep: Boolean = false
    }
}
