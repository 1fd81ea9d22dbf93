/*
 * Lets code holding LocationReadable positions call the platform's Location.distanceBetween.
 */
package com.zalrobex.weplansdk

import android.location.Location
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable

/** Distance in metres between two positions, as the platform measures it. */
object LocationDistance {
    fun calculate(from: LocationReadable, to: LocationReadable): Float {
        // With a one-element array, distanceBetween writes only the distance, at index 0, and none
        // of the bearings that a longer array would also receive.
        val results = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results)
        return results[0]
    }
}
