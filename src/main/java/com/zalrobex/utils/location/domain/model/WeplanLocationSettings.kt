/*
 * Describes a location request and can serialize itself to JSON through a serializer from
 * GsonFactory that is built lazily and shared by all implementations. Priority values map to and
 * from their numeric codes, and Default supplies a one-minute interval bounded between thirty
 * seconds and two minutes.
 */
package com.zalrobex.utils.location.domain.model

import com.zalrobex.weplansdk.GsonFactory

/** How locations are requested: priority, update intervals, how long and how many, and how old a location may be. */
interface WeplanLocationSettings {
    val priority: LocationPriority
    val intervalInMillis: Long
    val minIntervalInMillis: Long
    val maxIntervalInMillis: Long
    val expirationDurationInMillis: Long
    val maxEvents: Int
    val maxElapsedTime: Long

    fun toJsonString(): String = serializer.serialize(this)

    /** The request priority, by the location request's priority value. */
    enum class LocationPriority(val value: Int) {
        HighAccuracy(100), BalancedPowerAccuracy(102), LowPower(104), NoPower(105);

        companion object {
            /**
             * Unmatched codes fall back to BalancedPowerAccuracy; get(104) gives LowPower,
             * get(101) gives BalancedPowerAccuracy.
             */
            fun get(value: Int): LocationPriority = values().firstOrNull { it.value == value } ?: BalancedPowerAccuracy
        }
    }

    companion object {
        /**
         * Built on the first toJsonString call and then reused.
         */
        private val serializer by lazy { GsonFactory.serializer(WeplanLocationSettings::class.java) }
    }

    object Default : WeplanLocationSettings {
        override val priority: LocationPriority = LocationPriority.BalancedPowerAccuracy
        override val intervalInMillis: Long = 60_000L
        override val minIntervalInMillis: Long = 30_000L
        override val maxIntervalInMillis: Long = 120_000L
        override val expirationDurationInMillis: Long = Long.MAX_VALUE
        override val maxEvents: Int = Int.MAX_VALUE
        /** No limit value is known (0). */
        override val maxElapsedTime: Long = 0L
    }
}
