/*
 * Declares relationLinePlanId here as a non-null String.
 */
package com.zalrobex.weplansdk

/** An account tied to a relation line plan. */
interface SdkAccount : BasicSdkAccount {
    override val relationLinePlanId: String
}
