/*
 * Checks how LocationMath picks the newest valid fix from a location-update intent, its age
 * cut-off and its rounding.
 */
package app.background

import android.content.Intent
import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationMathTest {

    private fun fix(lat: Double, lng: Double, time: Long) = Location("gps").apply {
        latitude = lat
        longitude = lng
        this.time = time
    }

    @Test
    fun latestValidFixIsTakenFromTheUpdateIntent() {
        // The intent carries both a "locations" array and a single "location". The result at time
        // 2,000 comes from the single extra, so both are searched.
        val intent = Intent()
            .putExtra("locations", arrayOf(fix(48.2, 16.3, 1_000L), fix(0.0, 0.0, 9_000L)))
            .putExtra("location", fix(47.0, 15.4, 2_000L))

        // The zero fix is dropped although it is the newest.
        assertEquals(2_000L, LocationMath.getLatestLocation(intent).time)
        assertNull(LocationMath.getLatestLocation(Intent()))
    }

    @Test
    fun fixesAtOrBeyondMaxAgeAreTooOld() {
        val now = System.currentTimeMillis()

        // This fix is already at least 60,000 ms old when checked, so a fix whose age equals
        // maxAge is rejected.
        assertNull(LocationMath.recentOrNull(fix(48.2, 16.3, now - 60_000L), 60_000L))
        assertEquals(48.2, LocationMath.recentOrNull(fix(48.2, 16.3, now), 60_000L).latitude, 0.0)
        // A tie at 0.125 rounds down to 0.12.
        assertEquals(0.12, LocationMath.roundToHundredths(0.125), 0.0)
    }
}
