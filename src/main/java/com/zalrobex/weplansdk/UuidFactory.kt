package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** A temporal id, when it was made and the relation line plan it belongs to. */
interface UuidFactory {
    val id: String
    val creationDate: WeplanDate
    val rlpId: String
}
