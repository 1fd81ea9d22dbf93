/*
 * Shared helpers that build the missing-permission error and map platform Location fixes to
 * Coordinates.
 */
package app.location

import android.location.Location

internal object LocationMapper {
  fun permissionException(): RuntimeException {
    return RuntimeException("LocationProvider error, COARSE and FINE permissions were not granted")
  }

  fun toCoordinates(location: Location): Coordinates {
    return Coordinates(location.latitude, location.longitude)
  }
}
