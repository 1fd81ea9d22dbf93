/*
 * Adds a creation date to AccountExtra, plus a relation line plan id that defaults to empty; both
 * type aliases name this same interface, so they are interchangeable.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** An SDK account: its id and when it was created. */
interface WeplanAccount : AccountExtra {
    val creationDate: WeplanDate

    /** Only accounts tied to a plan carry one; the stored account row has none. */
    val relationLinePlanId: String get() = ""
}

typealias BasicSdkAccount = WeplanAccount

typealias AccountInfo = WeplanAccount
