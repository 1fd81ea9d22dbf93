/*
 * Maps telephony call state codes to names; from turns any code not listed, such as 3, into
 * Unknown.
 */
package com.zalrobex.weplansdk

/** The phone's call state, stored by its code. */
enum class CallStatus(val value: Int) {
    Unknown(-1), Idle(0), Ringing(1), Offhook(2);

    companion object {
        fun from(value: Int): CallStatus = values().firstOrNull { it.value == value } ?: Unknown
    }
}
