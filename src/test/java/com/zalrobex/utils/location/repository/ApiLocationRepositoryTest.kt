/*
 * Checks how the location repository drives a location client. The first listener added must start
 * updates with the stored settings, locations the client reports must reach that listener wrapped
 * by the client, and removing the listener must stop updates. Without location permission no
 * update is requested and the last location is answered as null. A recording client and an
 * in-memory settings source let the tests observe each request.
 */
package com.zalrobex.utils.location.repository

import android.location.Location
import android.os.Looper
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.ApiLocationCallback
import com.zalrobex.utils.location.repository.datasource.ApiLocationClient
import com.zalrobex.utils.location.repository.datasource.ClientPermissionChecker
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.weplansdk.LocationClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiLocationRepositoryTest {

    /** A client that records the requests made to it and wraps raw locations the way a real client does. */
    private class RecordingClient : ApiLocationClient<Location> {
        /**
         * Set by requestLocationUpdates and cleared by removeLocationUpdates, so null means no
         * updates are active.
         */
        var callback: ApiLocationCallback<Location>? = null
        /**
         * Holds the settings of the last request, and stays null if no request is made.
         */
        var requestedWith: WeplanLocationSettings? = null
        override fun isLocationAvailable() = true
        override fun requestLocationUpdates(options: WeplanLocationSettings, onLocation: ApiLocationCallback<Location>) {
            requestedWith = options
            callback = onLocation
        }
        override fun removeLocationUpdates(onLocation: ApiLocationCallback<Location>) { callback = null }
        /**
         * Always answers at once with null, as if no location were known.
         */
        override fun getLastLocation(weplanLocationCallback: WeplanLocationCallback) = weplanLocationCallback.onLatestLocationAvailable(null)
        override fun getLastLocation(): WeplanLocation? = null
        override fun wrap(location: Location, options: WeplanLocationSettings) = object : WeplanLocationResultReadable {
            override val settings = options
            // Wrapped with the tag gms, which the first test expects to read back as
            // LocationClient.Gms.
            override val lastLocation: WeplanLocation = WrappedLocation(location, "gms")
            override val locationList = listOf(lastLocation)
        }
        override fun getClientTag() = "gms"
    }

    /**
     * Keeps the settings in memory, starting at WeplanLocationSettings.Default, which is what the
     * first request must use.
     */
    private val settings = object : LocationSettingsDataSource<WeplanLocationSettings> {
        var stored: WeplanLocationSettings = WeplanLocationSettings.Default
        override fun get() = stored
        override fun update(settings: WeplanLocationSettings) { stored = settings }
    }

    /**
     * Polls for up to 2000 ms, because the request may arrive after addLocationListener returns.
     */
    private fun awaitRequest(client: RecordingClient) {
        val deadline = System.currentTimeMillis() + 2000
        while (client.callback == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Runs the tasks posted to the main looper, which Robolectric holds until the looper
            // is idled, so that a request posted there can take place.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun firstListenerStartsUpdatesThatReachItUntilItIsRemoved() {
        val client = RecordingClient()
        // Permission is granted, so adding a listener should lead to a request.
        val repository = ApiLocationRepository(object : ClientPermissionChecker { override fun hasLocationPermission() = true }, client, settings)
        val received = mutableListOf<WeplanLocationResultReadable>()
        val listener = object : WeplanLocationResultListener {
            override fun onLocationResult(result: WeplanLocationResultReadable) { received += result }
            override fun onLocationAvailabilityChange(isLocationAvailable: Boolean) {}
        }

        repository.addLocationListener(listener)
        awaitRequest(client)
        assertEquals(WeplanLocationSettings.Default, client.requestedWith)

        // Simulates the client delivering a location. The repository is expected to pass it,
        // wrapped, to the listener as the single result asserted next.
        client.callback!!.onLocationResult(Location("gps").apply { latitude = 40.4; longitude = -3.7; time = 1000L })
        val location = received.single().lastLocation!!
        assertEquals(40.4, location.latitude, 0.0)
        assertEquals(LocationClient.Gms, location.client)

        // Removing the only listener must remove the client's updates, which clears its callback.
        repository.removeListener(listener)
        assertNull(client.callback)
    }

    @Test
    fun withoutPermissionNothingIsRequestedAndTheLastLocationIsNull() {
        val client = RecordingClient()
        val repository = ApiLocationRepository(object : ClientPermissionChecker { override fun hasLocationPermission() = false }, client, settings)
        repository.addLocationListener(object : WeplanLocationResultListener {
            override fun onLocationResult(result: WeplanLocationResultReadable) {}
            override fun onLocationAvailabilityChange(isLocationAvailable: Boolean) {}
        })
        var answered = false
        repository.getLastLocation(object : WeplanLocationCallback {
            // Set to true only if the callback runs with a null location.
            override fun onLatestLocationAvailable(location: WeplanLocation?) { answered = location == null }
        })
        // No request was made, because permission is missing.
        assertNull(client.requestedWith)
        assertTrue(answered)
    }
}
