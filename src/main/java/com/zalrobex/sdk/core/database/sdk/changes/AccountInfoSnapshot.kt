/*
 * All values are converted once, at construction: the numeric ids become their decimal strings, so
 * 42 gives "42", and the millis become a WeplanDate.
 */
package com.zalrobex.sdk.core.database.sdk.changes

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountInfo

/** The account row read from the SDK database's old account_info table. */
class AccountInfoSnapshot(
    creationMillis: Long,
    weplanAccountId: Int,
    relationLinePlanId: Int
) : AccountInfo {
    override val creationDate: WeplanDate = WeplanDate(creationMillis)
    override val weplanAccountId: String = weplanAccountId.toString()
    override val relationLinePlanId: String = relationLinePlanId.toString()
}
