/*
 * Defines the location API the background code uses and a factory that chooses an implementation
 * at run time. When the availability check passes, createClient wraps the fused provider client,
 * flushing its pending locations first. If that raises IncompatibleClassChangeError, it falls back
 * to a reflective client. When the check fails, it returns a client with no provider behind it.
 * The annotations require callers to hold at least one of the listed location permissions.
 */
package app.background

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

interface LocationClient {
    @RequiresPermission(anyOf = [
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    ])
    fun requestUpdates(request: UpdateRequest, callback: PendingIntent): Task<Void>

    @RequiresPermission(anyOf = [
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    ])
    fun requestLocationUpdates(request: UpdateRequest, callback: LocationCallback, looper: Looper?): Task<Unit>

    @RequiresPermission(anyOf = [
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    ])
    fun getCurrentLocation(granularity: Int, cancellation: CancellationToken?): Task<Location>

    @RequiresPermission(anyOf = [
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    ])
    fun getLastLocation(): Task<Location>

    fun removeLocationUpdates(callback: PendingIntent): Task<Void>

    fun removeLocationUpdates(callback: LocationCallback): Task<Void>
    /**
     * The availability check is a parameter, so a caller can pass a fixed lambda in place of
     * querying Play services.
     */
    companion object LocationClientFactory {
        fun createClient(context: Context,
                         isGoogleServicesAvailable: () -> Boolean
                             = { isPlayServicesAvailable(context) }): LocationClient {
            if (isGoogleServicesAvailable.invoke()) {
                // The catch covers both getting the fused client and flushing it, so a binary
                // mismatch in either step takes the reflective path. Any other exception
                // propagates to the caller.
                return try {
                    FusedLocationClientWrapper(
                        LocationServices.getFusedLocationProviderClient(context).also {
                            it.flushLocations()
                        }
                    )
                } catch (e: IncompatibleClassChangeError) {
                    ReflectiveLocationClient(context)
                }
            }
            return UnavailableLocationClient()
        }

        // Only ConnectionResult.SUCCESS counts as available. Every other result code, such as one
        // meaning an update is required, leads to the unavailable client.
        fun isPlayServicesAvailable(context: Context): Boolean =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
