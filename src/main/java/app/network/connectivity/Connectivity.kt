/*
 * Declares the reachability contract and its result callback. The callback passed in may be null,
 * and getTag gives this module its log tag.
 */
package app.network.connectivity

/**
 * Network reachability as the player asks for it: the last known state, and a fresh check
 * answered through [AdCallback].
 */
interface Connectivity {
    fun isConnected(): Boolean

    fun checkConnectivity(callback: AdCallback?)
}

/** Receives the result of a connectivity check. */
fun interface AdCallback {
    fun onResult(connected: Boolean)
}

internal fun getTag(): String = "ConnectivityChecker"
