/*
 * Implementers supply nameAt; nameFor is a default that passes a Location's latitude and longitude
 * to it.
 */
package app.background

import android.location.Location

/**
 * Names a place (here its postal code) from coordinates.
 */
interface LocationFormatter {
    fun nameAt(lat: Double, lng: Double): String?

    fun nameFor(location: Location): String? = nameAt(location.latitude, location.longitude)
}
