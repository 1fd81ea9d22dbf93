/*
 * Translates between Android sensor type numbers, sensor type strings and one enum, covering only
 * the sensors listed here; any other sensor maps to UNKNOWN.
 */
package com.zalrobex.weplansdk

/** A sensor kind: Android's sensor type number and its string type. */
enum class SensorType(val type: Int, val value: String) {
    /**
     * Neither -1 nor "unknown" belongs to a real sensor, so looking either of them up also gives
     * UNKNOWN.
     */
    UNKNOWN(-1, "unknown"),
    ACCELEROMETER(1, "android.sensor.accelerometer"),
    MAGNETIC_FIELD(2, "android.sensor.magnetic_field"),
    GYROSCOPE(4, "android.sensor.gyroscope"),
    LIGHT(5, "android.sensor.light"),
    PRESSURE(6, "android.sensor.pressure"),
    PROXIMITY(8, "android.sensor.proximity"),
    GRAVITY(9, "android.sensor.gravity"),
    LINEAR_ACCELERATION(10, "android.sensor.linear_acceleration"),
    ROTATION_VECTOR(11, "android.sensor.rotation_vector"),
    RELATIVE_HUMIDITY(12, "android.sensor.relative_humidity"),
    AMBIENT_TEMPERATURE(13, "android.sensor.ambient_temperature"),
    SIGNIFICANT_MOTION(17, "android.sensor.significant_motion"),
    STEP_DETECTOR(18, "android.sensor.step_detector"),
    STEP_COUNTER(19, "android.sensor.step_counter");

    companion object {
        /**
         * Looks up by number: 4 gives GYROSCOPE, and 3 gives UNKNOWN because it is not listed.
         */
        fun fromValue(type: Int): SensorType = values().firstOrNull { it.type == type } ?: UNKNOWN
        /**
         * Looks up by exact, case-sensitive string, so "android.sensor.light" gives LIGHT but
         * "LIGHT" gives UNKNOWN.
         */
        fun fromValue(value: String): SensorType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
