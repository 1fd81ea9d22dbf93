/*
 * Declares the suspend location API, with the factory and permission check kept in its companion.
 * createSource always returns the fused implementation, which calls hasLocationPermission before
 * using the platform provider.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal interface LocationSource {
  /**
   * By default the call waits up to 5 seconds and accepts a fix up to 10 minutes old.
   */
  suspend fun getCurrentLocation(
    timeoutMs: Long = 5_000,
    maxAgeMs: Long = 600_000
  ): Result<Coordinates?>

  suspend fun getLastLocation(): Result<Coordinates?>

  companion object Factory {
    fun createSource(context: Context): LocationSource =
      FusedLocationSource(context)

    // True when FINE or COARSE is granted; holding COARSE alone is enough.
    fun hasLocationPermission(context: Context): Boolean =
      ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION
      ) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(
          context,
          Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
  }
}
