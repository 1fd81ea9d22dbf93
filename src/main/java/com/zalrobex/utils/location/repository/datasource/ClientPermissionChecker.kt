/*
 * Single check that lets the location permission logic vary by client.
 */
package com.zalrobex.utils.location.repository.datasource

/** Tells a location client whether it may ask for locations. */
interface ClientPermissionChecker {
    fun hasLocationPermission(): Boolean
}
