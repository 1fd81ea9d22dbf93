/*
 * Implements WeplanLocationRepository on top of a generic ApiLocationClient and delegates
 * permission checks to the given ClientPermissionChecker. All registered listeners share one
 * client subscription. The first listener starts the updates, and a single callback passes every
 * result and availability change on to each listener, wrapping raw results with the current
 * settings. Settings are loaded once from the data source and cached. updateSettings writes the
 * new settings through and restarts the updates with them. Removing the last listener, or
 * transferring the listeners elsewhere, stops the client updates.
 */
package com.zalrobex.utils.location.repository

import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.WeplanLocationRepository
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.ApiLocationCallback
import com.zalrobex.utils.location.repository.datasource.ApiLocationClient
import com.zalrobex.utils.location.repository.datasource.ClientPermissionChecker
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.utils.logger.Logger
import java.util.concurrent.ExecutionException

class ApiLocationRepository<T: Any>(
    permissionChecker: ClientPermissionChecker,
    internal val client: ApiLocationClient<T>,
    private val locationSettingsDataSource: LocationSettingsDataSource<WeplanLocationSettings>
) : WeplanLocationRepository,
    ClientPermissionChecker by permissionChecker {

    /**
     * Stays null until the first getCurrentSettings call or updateSettings fills it.
     */
    private var cachedSettings: WeplanLocationSettings? = null
    private val listeners: MutableList<WeplanLocationResultListener> by lazy { mutableListOf<WeplanLocationResultListener>()}

    /**
     * Lazy, so that this one instance is what both requestLocationUpdates and
     * removeLocationUpdates receive.
     */
    internal val locationCallback: ApiLocationCallback<T> by lazy {
        object : ApiLocationCallback<T> {

            override fun onLocationResult(result: T) {
                // Reading currentSettings here may load the settings from the data source if
                // nothing has been cached yet.
                val weplanLocation = client.wrap(result, currentSettings)
                listeners.forEach { it.onLocationResult(weplanLocation) }
            }

            override fun onLocationAvailabilityChange(isLocationAvailable: Boolean) {
                listeners.forEach { it.onLocationAvailabilityChange(isLocationAvailable) }
            }
        }
    }

    override fun addLocationListener(listener: WeplanLocationResultListener) {
        // Without permission the listener is not registered at all, and the caller is not told.
        if (hasLocationPermission()) {
            listeners += listener
            // The size is 1 only right after the first add, so later listeners reuse the running
            // subscription. Adding the same listener twice stores it twice, so it is notified
            // twice.
            if (listeners.size == 1) {
                // The settings are read inside doAsync, and the request is then made inside
                // uiThread.
                doAsync {
                    val locationSettings = currentSettings
                    Logger.tag("ProfiledLocation").info("Requesting Location updates (first)")
                    uiThread {
                        client.requestLocationUpdates(locationSettings, locationCallback)
                    }
                }
            }
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun getLastLocation(): WeplanLocation? {
        if (hasLocationPermission()) {
            return client.getLastLocation()
        }
        return null
    }

    /**
     * Without permission the callback is answered at once with null.
     */
    override fun getLastLocation(callback: WeplanLocationCallback) {
        if (hasLocationPermission()) {
            client.getLastLocation(callback)
        } else {
            callback.onLatestLocationAvailable(null)
        }
    }

    override fun getClientTag(): String {
        return client.getClientTag()
    }

    /**
     * Synchronized, so concurrent first reads go through the same lock while the cache is filled.
     */
    @Synchronized
    override fun getCurrentSettings(): WeplanLocationSettings {
        return cachedSettings ?: locationSettingsDataSource.get().apply { cachedSettings = this }
    }

    override fun isLocationAvailable(): Boolean {
        return if (hasLocationPermission()) {
           client.isLocationAvailable()
        } else false
    }

    /**
     * When the list becomes empty the shared callback is unregistered; the next
     * addLocationListener then starts updates again.
     */
    override fun removeListener(listener: WeplanLocationResultListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            client.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Each listener is re-added on the target, which applies its own permission check. This
     * repository is then emptied and its updates stopped.
     */
    override fun transferTo(locationRepository: WeplanLocationRepository) {
        listeners.forEach {
            locationRepository.addLocationListener(it)
        }
        listeners.clear()
        client.removeLocationUpdates(locationCallback)
    }

    /**
     * The settings are persisted and cached even when permission is missing; in that case no
     * request is made.
     */
    override fun updateSettings(settings: WeplanLocationSettings) {
        locationSettingsDataSource.update(settings)
        cachedSettings = settings

        if (hasLocationPermission()) {
            // The running request is removed first, so the callback is registered again only under
            // the new settings.
            client.removeLocationUpdates(locationCallback)
            Logger.tag("ProfiledLocation").info("Requesting Location updates (settings)")
            Logger.tag("ProfiledLocation").info("Setting $settings")
            doAsync {
                uiThread {
                    client.requestLocationUpdates(currentSettings, locationCallback)
                }
            }
        }
        // This line is logged whether or not updates were restarted.
        Logger.info("Updating LocationSettings to: ${settings.toJsonString()}")
    }
}
