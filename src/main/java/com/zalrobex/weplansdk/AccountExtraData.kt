/*
 * Extends SdkAccount with three opt-in and validity flags.
 */
package com.zalrobex.weplansdk

/** An account with its opt-in state. */
interface AccountExtraData : SdkAccount {
    val isOptIn: Boolean
    val isValid: Boolean
    val isValidOptIn: Boolean
}
