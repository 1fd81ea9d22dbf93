/*
 * Maps Android's integer reporting mode to an enum, and any value not listed becomes UNKNOWN; for
 * example, 1 gives ON_CHANGE and 7 gives UNKNOWN.
 */
package com.zalrobex.weplansdk

/** Sensor reporting mode, by the value of android.hardware.Sensor.REPORTING_MODE_*. */
enum class SensorReportingMode(val value: Int) {
    UNKNOWN(-1), CONTINUOUS(0), ON_CHANGE(1), ONE_SHOT(2), SPECIAL_TRIGGER(3);

    companion object {
        fun fromValue(value: Int): SensorReportingMode = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
