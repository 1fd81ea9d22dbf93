/*
 * Drives NetworkStateMonitor through Robolectric's ConnectivityManager shadow in three states: an
 * active Wi-Fi network without the validated capability, the same network with it, and no
 * connectivity service at all.
 */
package app.background

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkStateMonitorTest {

    @Test
    fun activeNetworkGivesTransportStateAndValidation() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val monitor = NetworkStateMonitor(ConnectivityProvider(manager))
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        // The shadow returns these capabilities for the active network. They are set again after
        // the capability is added, so the second check sees the updated set.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)

        // Wi-Fi transport gives FirstKind; without NET_CAPABILITY_VALIDATED networkStatus gives
        // PriorityZero, and with it PriorityOne.
        assertEquals(ProviderStatus.FirstKind, monitor.currentState())
        assertEquals(Priority.PriorityZero, monitor.networkStatus())

        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        assertEquals(Priority.PriorityOne, monitor.networkStatus())
        // Without a connectivity service the state is unknown.
        assertEquals(Priority.PriorityTwo, NetworkStateMonitor(null).networkStatus())
    }
}
