/*
 * Settings of a sensor window: its duration, a sensor delay, the sensor types and three percentile
 * thresholds for strict still, soft still and walking. Default sets every number to 0 and lists no
 * sensors.
 */
package com.zalrobex.weplansdk

interface WindowSettings {
    val windowDuration: Int
    val sensorDelay: Int
    val sensorTypeList: List<SensorType>
    val percentileStrictStill: Double
    val percentileSoftStill: Double
    val percentileWalking: Double

    object Default : WindowSettings {
        override val windowDuration: Int = 0
        override val sensorDelay: Int = 0
        override val sensorTypeList: List<SensorType> = emptyList()
        override val percentileStrictStill: Double = 0.0
        override val percentileSoftStill: Double = 0.0
        override val percentileWalking: Double = 0.0
    }
}
