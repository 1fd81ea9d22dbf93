/*
 * Maps network capability codes to names. Codes 22 to 24 and any code above 25 have no entry, so
 * fromValue(22) returns UNKNOWN, just as fromValue(-1) does.
 */
package com.zalrobex.weplansdk

/** Network capability, by the value of android.net.NetworkCapabilities.NET_CAPABILITY_*. */
enum class Capability(val value: Int) {
    UNKNOWN(-1), MMS(0), SUPL(1), DUN(2), FOTA(3), IMS(4), CBS(5), WIFI_P2P(6), IA(7), RCS(8),
    XCAP(9), EIMS(10), NOT_METERED(11), INTERNET(12), NOT_RESTRICTED(13), TRUSTED(14), NOT_VPN(15),
    VALIDATED(16), CAPTIVE_PORTAL(17), NOT_ROAMING(18), FOREGROUND(19), NOT_CONGESTED(20),
    NOT_SUSPENDED(21), TEMPORARILY_NOT_METERED(25);

    companion object {
        fun fromValue(value: Int): Capability = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
