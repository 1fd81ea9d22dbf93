package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** Something that happened at a date. */
interface Datable {
    val date: WeplanDate
}
