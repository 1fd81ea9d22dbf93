/*
 * Implements every LocationClient call by returning a task that has already failed with an
 * IllegalStateException. Callers therefore see the failure through their task listeners rather
 * than as a thrown exception. No call registers or removes anything.
 */
package app.background

import android.app.PendingIntent
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The client used without Google Play services: every call fails at once, so locations come from
 * the platform providers instead.
 */
class UnavailableLocationClient : LocationClient {
    /**
     * Builds a new failed task and exception on each call; the type parameter lets one helper
     * serve Task<Void>, Task<Unit> and Task<Location>.
     */
    private fun <T> unavailable(): Task<T> = Tasks.forException(IllegalStateException("Google Play services are not available"))

    override fun requestUpdates(request: UpdateRequest, callback: PendingIntent): Task<Void> = unavailable()

    override fun requestLocationUpdates(request: UpdateRequest, callback: LocationCallback, looper: Looper?): Task<Unit> = unavailable()

    override fun getCurrentLocation(granularity: Int, cancellation: CancellationToken?): Task<Location> = unavailable()

    override fun getLastLocation(): Task<Location> = unavailable()

    override fun removeLocationUpdates(callback: PendingIntent): Task<Void> = unavailable()

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void> = unavailable()
}
