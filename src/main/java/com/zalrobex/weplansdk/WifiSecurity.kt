/*
 * Maps stored wifi security codes to enum values; fromValue turns an unlisted code such as 4 into
 * UNKNOWN.
 */
package com.zalrobex.weplansdk

/** The security of a wifi network, stored by its code. */
enum class WifiSecurity(val value: Int) {
    UNKNOWN(-1), OPEN(0), WEP(1), PSK(2), EAP(3);

    companion object {
        fun fromValue(value: Int): WifiSecurity = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
