/*
 * Adapts the Google Play services fused location provider to the ApiLocationClient interface and
 * tags every wrapped location with the client tag. A single, lazily created LocationCallback
 * forwards results and availability changes to the listener held in the shared callback field.
 * requestLocationUpdates sets that field before it registers the LocationCallback, and
 * removeLocationUpdates clears the field and unregisters it. wrap turns raw LocationResult objects
 * into readable results.
 */
package com.zalrobex.utils.location.repository.datasource

import android.content.Context
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.WrappedLocation
import com.zalrobex.utils.logger.Logger.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks

internal class GoogleApiLocationClient(context: Context) : ApiLocationClient<LocationResult> {

    companion object {
        private const val CLIENT = "gms"
    }

    /**
     * Only one listener is kept at a time. A later requestLocationUpdates replaces it, and results
     * that arrive after removal are dropped because the field is null.
     */
    var callback: ApiLocationCallback<LocationResult>? = null

    override fun wrap(result: LocationResult, weplanLocationSettings: WeplanLocationSettings): WeplanLocationResultReadable = WrappedGoogleLocationResult(result, weplanLocationSettings)

    class WrappedGoogleLocationResult(
        locationResult: LocationResult,
        override val settings: WeplanLocationSettings
    ) : WeplanLocationResultReadable {

        // Computed on first read. A result without a last location logs a message and yields null
        // instead of failing.
        private val location: WeplanLocation? by lazy {
            val weplanLocation = locationResult.lastLocation?.let { WrappedLocation(it, CLIENT) }
            return@lazy weplanLocation ?: run {
                Log.info("Null Location, would crash here!")
                null
            }
        }

        // Wraps each location in the result and keeps the provider's order.
        private val locations: List<WeplanLocation> by lazy {
            locationResult.locations.map { WrappedLocation(it, CLIENT) }
        }

        override val lastLocation: WeplanLocation?
            get() = location

        override val locationList: List<WeplanLocation>
            get() = locations

    }

    private val client: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Created once, so the instance given to removeLocationUpdates is the same one that was
     * registered.
     */
    private val clientLocationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                callback?.onLocationResult(locationResult)
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                callback?.onLocationAvailabilityChange(locationAvailability.isLocationAvailable)
            }
        }
    }

    override fun getClientTag(): String = CLIENT

    override fun isLocationAvailable(): Boolean {
        val task = client.locationAvailability
        // Reads the task result without waiting, so it only reports availability once the task has
        // already completed successfully; otherwise it returns false.
        if (!task.isSuccessful) return false
        // A successful task with a null result also counts as unavailable.
        return task.result?.isLocationAvailable ?: false
    }

    override fun getLastLocation(): WeplanLocation? {
        // Tasks.await blocks the calling thread until the last-location task completes, so this
        // overload cannot be called from the main thread. A null location gives null.
        return Tasks.await(client.lastLocation)?.let { location ->
            WrappedLocation(location, CLIENT)
        }
    }

    override fun getLastLocation(callback: WeplanLocationCallback) {
        // Runs the blocking await away from the caller and then hands the possibly null location
        // to the callback on the UI thread.
        doAsync {
            val lastLocation: WrappedLocation? = Tasks.await(client.lastLocation)?.let { location ->
                WrappedLocation(location, CLIENT)
            }

            uiThread {
                callback.onLatestLocationAvailable(lastLocation)
            }

        }
    }

    /**
     * The argument is ignored; whichever listener is current gets cleared.
     */
    override fun removeLocationUpdates(locationCallback: ApiLocationCallback<LocationResult>) {
        callback = null
        client.removeLocationUpdates(clientLocationCallback)
    }

    override fun requestLocationUpdates(weplanLocationSettings: WeplanLocationSettings, locationCallBack: ApiLocationCallback<LocationResult>) {

        Log.info("Request Location Updates -> ${weplanLocationSettings.toJsonString()}")

        callback = locationCallBack
        client.requestLocationUpdates(weplanLocationSettings.toLocationRequest(), clientLocationCallback, null)
    }

    /**
     * Maps each settings field onto the matching LocationRequest property. maxEvents caps the
     * number of updates, and the expiration duration ends the request after that many
     * milliseconds.
     */
    private fun WeplanLocationSettings.toLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            priority = this@toLocationRequest.priority.toLocationRequestPriority()
            interval = intervalInMillis
            maxWaitTime = maxIntervalInMillis
            fastestInterval = minIntervalInMillis
            numUpdates = maxEvents
            setExpirationDuration(expirationDurationInMillis)
        }
    }

    /**
     * The when expression is exhaustive over the four priority levels, so adding a level requires
     * a new branch here.
     */
    private fun WeplanLocationSettings.LocationPriority.toLocationRequestPriority(): Int {
        return when(this) {
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }


}
