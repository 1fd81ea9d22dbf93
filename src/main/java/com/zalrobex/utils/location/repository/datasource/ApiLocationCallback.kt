/*
 * Callback for a location client's raw results and availability, plus a store for its settings,
 * both generic over the client's types.
 */
package com.zalrobex.utils.location.repository.datasource

/** Gets a location client's raw results and its location availability. */
interface ApiLocationCallback<T> {
    fun onLocationResult(result: T)
    fun onLocationAvailabilityChange(isLocationAvailable: Boolean)
}

/** Keeps the location request settings. */
interface LocationSettingsDataSource<T> {
    fun get(): T
    fun update(settings: T)
}
