/*
 * Types through which location deliveries reach the SDK: a location, a one-shot callback for the
 * latest one, a delivery bundle, and a listener for deliveries and availability.
 */
package com.zalrobex.utils.location.domain.model

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable

/** A location a location client delivered. */
interface WeplanLocation : LocationReadable

/** Gets the latest known location, null when there is none. */
interface WeplanLocationCallback {
    fun onLatestLocationAvailable(location: WeplanLocation?)
}

/** One delivery of a location client: its locations, the newest last, and the settings they were asked with. */
interface WeplanLocationResultReadable {
    /**
     * Lets a listener see which settings produced this delivery.
     */
    val settings: WeplanLocationSettings
    val lastLocation: WeplanLocation?
    val locationList: List<WeplanLocation>
}

/** Gets each delivery of locations and each change of location availability. */
interface WeplanLocationResultListener {
    fun onLocationResult(result: WeplanLocationResultReadable)
    fun onLocationAvailabilityChange(isLocationAvailable: Boolean)
}
