package com.zalrobex.weplansdk

/**
 * Battery readings: counters, currents, capacity and energy, together with the battery status.
 */
interface PowerInfo {
    val chargeCounter: Int
    val currentNow: Int
    val currentAverage: Int
    val capacity: Int
    val energyCounter: Long
    val batteryStatus: BatteryStatus
}
