/*
 * Wraps one NetworkCapabilities snapshot. Validation is read directly, while the cellular and wifi
 * checks go through the hasTransportSafely extension.
 */
package app.background

import android.net.NetworkCapabilities

/**
 * The capabilities of one network, read through the safe transport checks.
 */
class CapabilitiesInfo(private val capabilities: NetworkCapabilities) {
    fun isValidated(): Boolean = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

    fun isCellular(): Boolean = capabilities.hasTransportSafely(NetworkCapabilities.TRANSPORT_CELLULAR)

    fun isWifi(): Boolean = capabilities.hasTransportSafely(NetworkCapabilities.TRANSPORT_WIFI)
}
