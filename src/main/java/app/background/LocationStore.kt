/*
 * Each method passes its arguments unchanged to one LocationManagerApi call and returns that
 * call's result, adding no checks or state of its own.
 */
package app.background

import android.app.PendingIntent
import android.location.Location
import android.location.LocationListener
import android.os.CancellationSignal
import android.os.Looper
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * The platform location calls of [FusedLocationSource], forwarded to [LocationManagerApi].
 */
class LocationStore(private val manager: LocationManagerApi) {
    /**
     * The list may be null, so callers must handle that case.
     */
    fun platformEnabledLocationProviders(): List<String>? = manager.providers

    fun platformLastKnownLocation(provider: String): Location? = manager.getLastKnownLocation(provider)

    fun isProviderEnabled(provider: String): Boolean = manager.isProviderEnabled(provider)

    fun platformRemoveUpdates(pending: PendingIntent) = manager.removeUpdates(pending)

    fun platformRemoveLocationListener(listener: LocationListener) = manager.removeUpdates(listener)

    /**
     * Updates can be requested two ways, by PendingIntent or by listener on a looper. Each way has
     * its own remove call here, which must get the same object.
     */
    fun platformRequestUpdates(provider: String, minTimeMillis: Long, minDistanceMeters: Float, pending: PendingIntent) =
        manager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, pending)

    fun platformRequestLocationUpdates(provider: String, minTimeMillis: Long, minDistanceMeters: Float, listener: LocationListener, looper: Looper) =
        manager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, listener, looper)

    /**
     * Unlike the other calls, the result comes back through consumer on executor rather than as a
     * return value; cancel is passed along unchanged.
     */
    fun platformGetCurrentLocation(provider: String, cancel: CancellationSignal, executor: Executor, consumer: Consumer<Location>) =
        manager.getCurrentLocation(provider, cancel, executor, consumer)
}
