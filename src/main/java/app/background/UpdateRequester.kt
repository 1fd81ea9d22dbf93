/*
 * Contract for location updates. Registering and removing updates complete through Deferred
 * results. A current-location request suspends and may yield null. A flag lets the caller choose
 * whether platform updates are registered.
 */
package app.background

import android.app.PendingIntent
import android.location.Location
import kotlinx.coroutines.Deferred

/**
 * Registers and removes location updates delivered to a PendingIntent, and answers one-shot
 * location requests.
 */
interface UpdateRequester {
    fun removeUpdates(pending: PendingIntent): Deferred<Void?>

    fun requestUpdates(params: UpdateRequest, pending: PendingIntent, shouldRegisterPlatformUpdates: Boolean): Deferred<Void?>

    suspend fun requestCurrentLocation(maxAgeMillis: Long, priority: Int, timeoutMillis: Long): Location?
}
