package app.background

import android.net.NetworkCapabilities

/**
 * Arguments are positional, in the order Wi-Fi, cellular, VPN.
 */
fun NetworkCapabilities.toTransportFlags() = LocationFlags(
    hasTransportSafely(NetworkCapabilities.TRANSPORT_WIFI),
    hasTransportSafely(NetworkCapabilities.TRANSPORT_CELLULAR),
    hasTransportSafely(NetworkCapabilities.TRANSPORT_VPN)
)

/**
 * Any exception from hasTransport counts as false instead of propagating.
 */
fun NetworkCapabilities.hasTransportSafely(transport: Int) = runCatching { hasTransport(transport) }.getOrNull() ?: false
