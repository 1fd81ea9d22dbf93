/*
 * Checks two paths for location requests. The first is how the fields of an UpdateRequest map onto
 * the fused LocationRequest. The second is how FusedLocationSource falls back to the platform
 * location manager when the fused client is unavailable, registering the PendingIntent with the
 * provider that matches the priority.
 */
package app.background

import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.os.CancellationSignal
import android.os.Looper
import com.google.android.gms.location.Priority
import java.util.concurrent.Executor
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationRequestRulesTest {

    @Test
    fun updateRequestMapsOntoTheFusedLocationRequest() {
        // The UpdateRequest arguments, in order, are interval, minimum distance, priority, minimum
        // update interval, maximum delay, maximum updates and duration; the assertion lists them
        // in the builder's order.
        val request = FusedLocationClientWrapper(null)
            .buildLocationRequest(UpdateRequest(60_000L, 50f, Priority.PRIORITY_HIGH_ACCURACY, 10_000L, 120_000L, 3, 600_000L))

        assertEquals(
            listOf<Any>(60_000L, 10_000L, 50f, Priority.PRIORITY_HIGH_ACCURACY, 120_000L, 3, 600_000L),
            listOf<Any>(request.intervalMillis, request.minUpdateIntervalMillis, request.minUpdateDistanceMeters,
                request.priority, request.maxUpdateDelayMillis, request.maxUpdates, request.durationMillis)
        )
    }

    @Test
    fun withoutPlayServicesUpdatesGoToThePlatformProviderOfThePriority() {
        val enabled = mutableSetOf("gps", "network", "passive")
        val registered = mutableListOf<String>()
        // A recording LocationManagerApi whose providers come from the mutable enabled set; only
        // the PendingIntent form of requestLocationUpdates records anything.
        val manager = object : LocationManagerApi {
            override fun getProviders() = enabled.toList()
            override fun isProviderEnabled(provider: String) = provider in enabled
            override fun getLastKnownLocation(provider: String): Location? = null
            override fun removeUpdates(pendingIntent: PendingIntent) {}
            override fun removeUpdates(locationListener: LocationListener) {}
            override fun requestLocationUpdates(provider: String, minTime: Long, minDistance: Float, pendingIntent: PendingIntent) {
                registered += "$provider/$minTime/$minDistance"
            }
            override fun requestLocationUpdates(provider: String, minTime: Long, minDistance: Float, locationListener: LocationListener, looper: Looper) {}
            override fun getCurrentLocation(provider: String, cancellationSignal: CancellationSignal, executor: Executor, consumer: Consumer<Location>) {}
        }
        // UnavailableLocationClient forces the platform path, and LocationStore wraps the
        // recording manager.
        val source = FusedLocationSource(UnavailableLocationClient(), LocationStore(manager))
        // Recent Android versions require a mutability flag on a PendingIntent; request code 0 and
        // the action only identify this intent.
        val pending = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, Intent("updates"), PendingIntent.FLAG_IMMUTABLE)

        // High accuracy registers with gps and balanced power with network, each using the
        // request's 30,000 ms interval and 25.0 m distance.
        source.requestUpdates(UpdateRequest(30_000L, 25f, Priority.PRIORITY_HIGH_ACCURACY, 0L, 0L, null, null), pending, false)
        source.requestUpdates(UpdateRequest(30_000L, 25f, Priority.PRIORITY_BALANCED_POWER_ACCURACY, 0L, 0L, null, null), pending, false)
        enabled.clear()
        // No enabled provider: nothing is registered.
        source.requestUpdates(UpdateRequest(30_000L, 25f, Priority.PRIORITY_PASSIVE, 0L, 0L, null, null), pending, false)

        // Each entry is provider/minTime/minDistance; the passive request made after clearing the
        // set adds nothing.
        assertEquals(listOf("gps/30000/25.0", "network/30000/25.0"), registered)
    }
}
