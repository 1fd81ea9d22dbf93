/*
 * Reads connectivity state through a nullable provider and maps it onto ProviderStatus and
 * Priority values. The active network is found in different ways depending on the BuildChecks
 * result, and every lookup that throws is turned into null, false or PriorityTwo instead of
 * failing. A missing provider gives the same neutral answers, and connectivityFlow returns an
 * empty flow in that case. connectivityFlow registers a network request, waits for one callback
 * result and then unregisters.
 */
package app.background

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.take

/**
 * Observes connectivity and active network
 */
class NetworkStateMonitor(
    private val connectivityManager: ConnectivityProvider?
) : LocationSource {

    /**
     * The two flags come from separate capability lookups and are combined as a pair. For example,
     * wifi true and mobile false gives FirstKind, and both false gives ZeroKind.
     */
    override fun currentState(): ProviderStatus {
        val wifi = isWifiConnected
        val mobile = isMobileConnected
        return when {
            wifi && mobile -> ProviderStatus.ThirdKind
            wifi && !mobile -> ProviderStatus.FirstKind
            !wifi && mobile -> ProviderStatus.SecondKind
            else -> ProviderStatus.ZeroKind
        }
    }

    /**
     * When BuildChecks.isAtLeastM() holds, the provider's default network is used. When only
     * isAtLeastL() holds, the first network whose info reports connected is used. Otherwise the
     * result is null.
     */
    fun getActiveNetwork(): Network? = connectivityManager?.let {
        if (BuildChecks.isAtLeastM()) {
            try {
                it.defaultNetwork()
            } catch (e: Throwable) {
                null
            }
        } else {
            if (BuildChecks.isAtLeastL()) {
                it.allNetworks().find { net ->
                    try {
                        it.networkInfo(net)?.isConnected == true
                    } catch (e: Throwable) {
                        false
                    }
                }
            } else {
                null
            }
        }
    }

    override fun connectivityFlow(): Flow<Priority> =
        connectivityManager?.let {
            // take(1) completes the flow after the first value, whether the network became
            // available or was lost. Completion runs awaitClose, which unregisters the callback.
            // If registration throws, the flow is closed with that error, and the error reaches
            // the collector.
            callbackFlow {
                val callback = object : NetworkMonitor() {
                    override fun onNetworkAvailable(outcome: Outcome.Idle) {
                        trySend(Priority.PriorityOne)
                    }

                    override fun onNetworkLost(outcome: Outcome.Busy) {
                        trySend(Priority.PriorityZero)
                    }
                }
                val request = it.createRequest(NetworkCapabilities.NET_CAPABILITY_IMS, NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                try {
                    if (BuildChecks.isAtLeastN()) {
                        // The handler is built on the lazily created looper, so callbacks run on
                        // that thread rather than the caller's.
                        it.requestNetwork(request, callback, Handler(looper))
                    } else {
                        it.requestNetwork(request, callback)
                    }
                } catch (e: Throwable) {
                    close(e)
                }

                awaitClose {
                    it.unregister(callback)
                }
            }.take(1)
        } ?: emptyFlow()

    override fun networkStatus(): Priority {
        return connectivityManager?.let {
            try {
                // Because let is inline, this return exits networkStatus itself, so having no
                // active network gives PriorityTwo. A null capabilities result falls into the else
                // branch and also gives PriorityTwo.
                val network = getActiveNetwork() ?: return Priority.PriorityTwo
                val caps = it.capabilities(network)
                when (caps?.isValidated()) {
                    true -> Priority.PriorityOne
                    false -> Priority.PriorityZero
                    else -> Priority.PriorityTwo
                }
            } catch (e: Throwable) {
                Priority.PriorityTwo
            }
        } ?: Priority.PriorityTwo
    }

    fun internetCapabilities(): CapabilitiesInfo? = connectivityManager?.capabilities(getActiveNetwork())

    /**
     * The handler thread is created only on the first access and is reused after that.
     */
    private val looper: Looper by lazy {
        createHandlerThread().looper
    }

    /**
     * The branch taken depends on BuildChecks.isAtLeastL(). When it holds, this reads the active
     * network's capabilities. Otherwise it scans the deprecated network info list for a connected
     * mobile entry.
     */
    val isMobileConnected: Boolean
        get() = if (BuildChecks.isAtLeastL()) {
            internetCapabilities()?.isCellular() ?: false
        } else {
            try {
                @Suppress("DEPRECATION")
                connectivityManager?.allNetworkInfos?.any { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } ?: false
            } catch (e: Throwable) {
                false
            }
        }

    val isWifiConnected: Boolean
        get() = if (BuildChecks.isAtLeastL()) {
            internetCapabilities()?.isWifi() ?: false
        } else {
            try {
                @Suppress("DEPRECATION")
                connectivityManager?.allNetworkInfos?.any { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } ?: false
            } catch (e: Throwable) {
                false
            }
        }
}
