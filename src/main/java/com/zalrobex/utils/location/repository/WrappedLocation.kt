/*
 * Adapts an android.location.Location to WeplanLocation by reading each value live from the
 * wrapped object, so later changes to that Location show through. Accuracy values added in Android
 * O are guarded by a version check, mock detection switches API at Android S, and the client is
 * resolved once from the tag at construction.
 */
package com.zalrobex.utils.location.repository

import android.location.Location
import android.os.Build
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.weplansdk.LocationClient

/** A platform location as the SDK reads it, marked with the client ("gms", ...) that delivered it. */
class WrappedLocation(private val location: Location, clientTag: String) : WeplanLocation {
    override val timeMillis: Long get() = location.time
    /**
     * Rebuilt on each read, in the device's time zone at that moment.
     */
    override val date: WeplanDate get() = WeplanDate(location.time)
    override val latitude: Double get() = location.latitude
    override val longitude: Double get() = location.longitude
    override fun hasAccuracy(): Boolean = location.hasAccuracy()
    override val accuracy: Float get() = location.accuracy
    override fun hasBearing(): Boolean = location.hasBearing()
    override val bearing: Float get() = location.bearing
    override fun hasBearingAccuracy(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasBearingAccuracy()
    /**
     * Reads 0 when the value is unavailable or the device predates O, so check hasBearingAccuracy
     * first.
     */
    override val bearingAccuracyDegrees: Float
        get() = if (hasBearingAccuracy()) location.bearingAccuracyDegrees else 0f
    override fun hasAltitude(): Boolean = location.hasAltitude()
    override val altitude: Double get() = location.altitude
    override fun hasVerticalAccuracy(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()
    override val verticalAccuracy: Float
        get() = if (hasVerticalAccuracy()) location.verticalAccuracyMeters else 0f
    override fun hasSpeed(): Boolean = location.hasSpeed()
    override val speedInMetersPerSecond: Float get() = location.speed
    override fun isMock(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider
    /**
     * Evaluated once when the wrapper is built, unlike the other values here.
     */
    override val client: LocationClient = LocationClient.get(clientTag)
    override val provider: String? get() = location.provider
    /** A location just delivered by its client counts as valid. */
    override fun isValid(): Boolean = true
}
