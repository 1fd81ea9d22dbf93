/*
 * Describes a location fix as a latitude and longitude plus optional accuracy, bearing, altitude,
 * vertical accuracy and speed, each with a has-check that tells whether the value can be used.
 * Default methods derive speed against an earlier fix and encode the position as a geohash string.
 * Single fixes are written to JSON and read back by a lazily built Gson-backed serializer kept in
 * the companion.
 */
package com.zalrobex.sdk.core.domain.controller.data.location

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LocationClient
import com.zalrobex.weplansdk.LocationDistance
import com.zalrobex.weplansdk.Serializer
import com.fonfon.kgeohash.GeoHash
import com.google.gson.reflect.TypeToken
import kotlin.math.abs
import kotlin.math.max

interface LocationReadable {

    val timeMillis: Long
    val date: WeplanDate

    /* Position */
    val latitude: Double
    val longitude: Double

    /* Has Accuracy */
    fun hasAccuracy(): Boolean

    /* Accuracy */
    val accuracy: Float

    /* Has Bearing (Azimuth) */
    fun hasBearing(): Boolean

    /* Bearing (direction - Azimuth) */
    val bearing: Float

    /* Has Bearing Accuracy */
    fun hasBearingAccuracy(): Boolean

    /* Bearing Accuracy in degrees */
    val bearingAccuracyDegrees: Float

    /* Has Altitude */
    fun hasAltitude(): Boolean

    /* Altitude */
    val altitude: Double

    /* Has Vertical Accuracy */
    fun hasVerticalAccuracy(): Boolean

    /* Vertical Accuracy */
    val verticalAccuracy: Float

    /* Has Speed */
    fun hasSpeed(): Boolean
    val speedInMetersPerSecond: Float

    fun isMock(): Boolean?

    /* Client that created */
    val client: LocationClient

    /* Provider */
    val provider: String?

    /* Is data Valid */
    fun isValid(): Boolean

    /**
     * Uses the reported speed when there is one; otherwise it divides the distance by the elapsed
     * whole seconds, floored at 1. For example, fixes 4500 ms apart give 4 s after integer
     * division, so a distance of 100 gives 25. Fixes 300 ms apart divide by 1 instead of 0, and
     * abs makes the order of the two fixes irrelevant.
     */
    fun calculateSpeed(previousLocation: LocationReadable) = if (hasSpeed()) speedInMetersPerSecond else
        LocationDistance.calculate(
            this,
            previousLocation
        ) / max(1, abs(date.millis - previousLocation.date.millis) / 1000)

    /**
     * The precision is the number of geohash characters; more characters describe a smaller cell.
     */
    fun toGeoHash(precision: Int): String {
        return GeoHash(
            latitude,
            longitude,
            precision
        ).toString()
    }

    companion object {

        private val serializer: Serializer<LocationReadable> by lazy { GsonFactory.getSerializer<LocationReadable>() }
        private val listType = object : TypeToken<List<LocationReadable>>() {}

        /**
         * A null string returns null without touching the serializer.
         */
        fun deserialize(str: String?): LocationReadable? {
            return str?.let { serializer.deserialize(it) }
        }
    }

    /**
     * Uses the same companion serializer as deserialize, so its output reads back as a
     * LocationReadable.
     */
    fun toJsonString(): String {
        return serializer.serialize(this)
    }}
