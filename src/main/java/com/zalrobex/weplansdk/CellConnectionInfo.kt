/*
 * Records a cell's registration and connection state with the date they were read.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** Whether the device is registered on a cell, how it is linked to it, and when that was read. */
interface CellConnectionInfo {
    val isRegistered: Boolean
    val connectionStatus: ConnectionStatus
    val date: WeplanDate

    /**
     * Placeholder when nothing was read: not registered, unknown status, epoch date.
     */
    object Unknown : CellConnectionInfo {
        override val isRegistered: Boolean = false
        override val connectionStatus: ConnectionStatus = ConnectionStatus.Unknown
        override val date: WeplanDate = WeplanDate(0)
    }
}
