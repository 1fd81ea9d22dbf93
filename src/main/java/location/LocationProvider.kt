/*
 * Supplies the device's current position to callers. The companion Default implements the
 * interface itself, so LocationProvider.Default can be passed wherever a provider is needed. NULL
 * always returns null.
 */
package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import app.application.BaseApplication
import app.location.Coordinates
import app.location.LocationMapper

/**
 * The device position that lists sort by distance and subtitles measure from. Null while no
 * location permission is held or the location service knows no fix yet.
 */
interface LocationProvider {
    val currentLocation: Coordinates?

    /**
     * Reads the newest last-known fix of the enabled providers from the Android location service;
     * it never waits for a new fix.
     */
    companion object Default : LocationProvider {
        // Nothing is cached: each read checks permissions and queries the location service again.
        override val currentLocation: Coordinates?
            get() = lastKnownLocation(BaseApplication.getInstance())

        /** For lists that show no distances: it never knows a position. */
        val NULL: LocationProvider = object : LocationProvider {
            override val currentLocation: Coordinates? get() = null
        }

        private fun lastKnownLocation(context: Context): Coordinates? {
            // Either fine or coarse permission is enough. With neither, null is returned before
            // the location service is touched.
            val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            if (!granted) return null
            // A missing location service, or a service of another type, also yields null.
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            // Enabled providers with no cached fix are skipped, and of the rest the fix with the
            // larger time wins. For example, gps at time 2000 beats network at time 1500. No fix
            // at all gives null.
            return manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let(LocationMapper::toCoordinates)
        }
    }
}
