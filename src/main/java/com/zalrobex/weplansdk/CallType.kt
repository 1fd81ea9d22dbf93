/*
 * Maps call type codes; from turns any code other than 1 into None.
 */
package com.zalrobex.weplansdk

/** What kind of call a reading was taken in, stored by its code. */
enum class CallType(val value: Int) {
    None(0), Call(1);

    companion object {
        fun from(value: Int): CallType = values().firstOrNull { it.value == value } ?: None
    }
}
