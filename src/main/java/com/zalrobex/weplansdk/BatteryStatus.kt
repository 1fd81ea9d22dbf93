/*
 * Maps battery status codes to named states; fromValue turns any unlisted code, such as 0 or 9,
 * into UNKNOWN.
 */
package com.zalrobex.weplansdk

/** Battery status, by the value of android.os.BatteryManager.BATTERY_STATUS_*. */
enum class BatteryStatus(val value: Int) {
    UNKNOWN(1), CHARGING(2), DISCHARGING(3), NOT_CHARGING(4), FULL(5);

    companion object {
        fun fromValue(value: Int): BatteryStatus = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
