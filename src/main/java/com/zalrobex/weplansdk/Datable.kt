/*
 * Base for readings stamped with a date and the SIM state at that moment.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** Something that happened at a date, with the SIM it was read with. */
interface Datable {
    val date: WeplanDate
    val simConnectionStatus: SimConnectionStatus
}
