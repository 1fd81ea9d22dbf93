/*
 * Each method forwards one ConnectivityManager call. capabilities wraps its result in
 * CapabilitiesInfo, and the request calls register the networkCallback held by the given
 * NetworkMonitor.
 */
package app.background

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Handler

/**
 * The ConnectivityManager calls of [NetworkStateMonitor].
 */
class ConnectivityProvider(private val manager: ConnectivityManager) {
    fun defaultNetwork(): Network? = manager.activeNetwork

    fun allNetworks(): Array<Network> = manager.allNetworks

    @Suppress("DEPRECATION")
    fun networkInfo(network: Network): NetworkInfo? = manager.getNetworkInfo(network)

    @Suppress("DEPRECATION")
    val allNetworkInfos: Array<NetworkInfo>
        get() = manager.allNetworkInfo

    /**
     * A null network and a network with no capabilities both give null.
     */
    fun capabilities(network: Network?): CapabilitiesInfo? =
        network?.let { manager.getNetworkCapabilities(it) }?.let(::CapabilitiesInfo)

    /**
     * A request for networks holding every given capability.
     */
    fun createRequest(vararg capabilities: Int): NetworkRequest =
        NetworkRequest.Builder().apply { capabilities.forEach { addCapability(it) } }.build()

    /**
     * With a handler, the callbacks run on that handler's thread; without one, ConnectivityManager
     * uses its own internal thread.
     */
    fun requestNetwork(request: NetworkRequest, callback: NetworkMonitor, handler: Handler) =
        manager.requestNetwork(request, callback.networkCallback, handler)

    fun requestNetwork(request: NetworkRequest, callback: NetworkMonitor) =
        manager.requestNetwork(request, callback.networkCallback)

    /**
     * Must receive the same NetworkMonitor that was registered, because the platform matches the
     * callback object itself.
     */
    fun unregister(callback: NetworkMonitor) = manager.unregisterNetworkCallback(callback.networkCallback)
}
