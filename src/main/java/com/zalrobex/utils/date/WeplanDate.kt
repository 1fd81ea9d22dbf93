/*
 * Holds an instant in epoch millis with a time zone id. Equality, hashing and ordering use only
 * the millis, so two dates at the same instant in different zones are equal.
 */
package com.zalrobex.utils.date

import java.util.TimeZone

/**
 * A point in time in epoch millis with the time zone it was taken in.
 */
class WeplanDate(val millis: Long, val timezone: String = TimeZone.getDefault().id) : Comparable<WeplanDate> {

    /** The same instant, marked with the device's current time zone. */
    fun toLocalDate(): WeplanDate = WeplanDate(millis, TimeZone.getDefault().id)

    /**
     * Each hour adds 3,600,000 ms in Long arithmetic; plusHours(2) on 1,000 gives 7,201,000.
     */
    fun plusHours(hours: Int): WeplanDate = WeplanDate(millis + hours * 3_600_000L, timezone)

    fun isBeforeNow(): Boolean = millis < System.currentTimeMillis()

    override fun compareTo(other: WeplanDate): Int = millis.compareTo(other.millis)

    override fun equals(other: Any?): Boolean = other is WeplanDate && other.millis == millis

    override fun hashCode(): Int = millis.hashCode()

    override fun toString(): String = "WeplanDate($millis, $timezone)"
}
