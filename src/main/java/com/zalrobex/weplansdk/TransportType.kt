/*
 * Maps NetworkCapabilities transport codes to enum values.
 */
package com.zalrobex.weplansdk

/** Transport of the active network, by android.net.NetworkCapabilities.TRANSPORT_* value. */
enum class TransportType(val value: Int) {
    Unknown(-1), Cellular(0), Wifi(1), Bluetooth(2), Ethernet(3), Vpn(4), WifiAware(5), LowPan(6);

    companion object {
        /**
         * A code with no entry, such as 7, gives Unknown.
         */
        fun get(value: Int): TransportType = values().firstOrNull { it.value == value } ?: Unknown
    }
}
