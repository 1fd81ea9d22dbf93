/*
 * Adapts the Huawei fused location provider to the app's ApiLocationClient contract. One lazily
 * built HMS LocationCallback forwards availability changes and non-null results to the
 * ApiLocationCallback stored by requestLocationUpdates. removeLocationUpdates clears that callback
 * and unregisters the HMS callback. Settings are turned into an HMS LocationRequest before
 * registering, and raw results are wrapped so callers read WeplanLocation values tagged with the
 * client tag.
 */
package com.zalrobex.utils.location.repository.datasource

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.WrappedLocation
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationAvailability
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices

/**
 * No permission check is made before the location calls below, so callers must already hold
 * location permission.
 */
@SuppressLint("MissingPermission")
class HuaweiApiLocationClient(context: Context) : ApiLocationClient<LocationResult> {

    companion object {
        private const val CLIENT = "hms"
    }

    /**
     * The provider client is created on first use from the constructor context.
     */
    private val client: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Only one listener is held at a time, and each requestLocationUpdates call replaces it.
     * Events that arrive after it is cleared are dropped by the safe calls below.
     */
    internal var callback: ApiLocationCallback<LocationResult>? = null

    /**
     * A single lazy instance keeps the object passed to requestLocationUpdates the same as the one
     * passed to removeLocationUpdates. A new object would fail to unregister the earlier
     * registration.
     */
    private val clientLocationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationAvailability(availability: LocationAvailability?) {
                availability?.let {
                    callback?.onLocationAvailabilityChange(it.isLocationAvailable)
                }
            }

            override fun onLocationResult(result: LocationResult?) {
                result?.let {
                    callback?.onLocationResult(result)
                }
            }
        }
    }

    override fun getClientTag(): String = CLIENT

    override fun wrap(
        result: LocationResult,
        weplanLocationSettings: WeplanLocationSettings
    ): WeplanLocationResultReadable = WrappedHuaweiLocationResult(result, weplanLocationSettings)

    /**
     * Falls back to false when the availability result is null.
     */
    override fun isLocationAvailable(): Boolean = client.locationAvailability.result?.isLocationAvailable ?: false

    /**
     * The blocking Tasks.await runs off the calling thread inside doAsync, and the result is then
     * delivered on the UI thread. A null last location reaches the callback as null.
     */
    override fun getLastLocation(callback: WeplanLocationCallback) {
        doAsync {
            val lastLocation = Tasks.await(client.lastLocation)?.let {
                WrappedLocation(it, CLIENT)
            }
            uiThread {
                callback.onLatestLocationAvailable(lastLocation)
            }
        }
    }

    /**
     * Blocks the calling thread until the last-location task completes.
     */
    override fun getLastLocation(): WeplanLocation? {
        return Tasks.await(client.lastLocation)?.let {
            WrappedLocation(it, CLIENT)
        }
    }

    /**
     * The argument is not used: whichever listener is stored is cleared, whatever was passed.
     */
    override fun removeLocationUpdates(locationCallback: ApiLocationCallback<LocationResult>) {
        callback = null
        client.removeLocationUpdates(clientLocationCallback)
    }

    override fun requestLocationUpdates(
        weplanLocationSettings: WeplanLocationSettings,
        locationCallBack: ApiLocationCallback<LocationResult>
    ) {
        this.callback = locationCallBack
        // Looper.myLooper() returns the calling thread's looper, so updates are delivered on that
        // thread. It is null on a thread without a looper.
        client.requestLocationUpdates(
            weplanLocationSettings.toLocationRequest(),
            clientLocationCallback,
            Looper.myLooper()
        )
    }

    /**
     * Copies settings fields one to one. For example, maxEvents becomes numUpdates, so a maxEvents
     * of 1 ends the request after one update.
     */
    private fun WeplanLocationSettings.toLocationRequest(): LocationRequest = LocationRequest().also {
        it.priority = priority.toLocationRequestPriority()
        it.interval = intervalInMillis
        it.maxWaitTime = maxIntervalInMillis
        it.fastestInterval = minIntervalInMillis
        it.numUpdates = maxEvents
        it.expirationDuration = expirationDurationInMillis
    }

    /**
     * The when is exhaustive over the four priorities, so adding a priority forces a mapping here.
     */
    private fun WeplanLocationSettings.LocationPriority.toLocationRequestPriority(): Int {
        return when (this) {
            WeplanLocationSettings.LocationPriority.HighAccuracy -> LocationRequest.PRIORITY_HIGH_ACCURACY
            WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            WeplanLocationSettings.LocationPriority.LowPower -> LocationRequest.PRIORITY_LOW_POWER
            WeplanLocationSettings.LocationPriority.NoPower -> LocationRequest.PRIORITY_NO_POWER
        }
    }

    /**
     * Each location is converted lazily on first read, and the converted value is then reused on
     * later reads.
     */
    class WrappedHuaweiLocationResult(
        locationResult: LocationResult,
        override val settings: WeplanLocationSettings)
        : WeplanLocationResultReadable {

        private val location by lazy {
            WrappedLocation(locationResult.lastLocation, CLIENT)
        }

        private val locations by lazy {
            locationResult.locations.map { WrappedLocation(it, CLIENT) }
        }

        override val lastLocation: WeplanLocation get() = location

        override val locationList: List<WeplanLocation> get() = locations
    }
}
