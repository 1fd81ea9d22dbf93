package com.zalrobex.weplansdk

interface SensorAcquisitionSettings {
    val sensorTypes: List<String>
    val waitTime: Long
    val lockTime: Long

    object Default : SensorAcquisitionSettings {
        override val sensorTypes: List<String> = emptyList()
        override val waitTime: Long = 0L
        override val lockTime: Long = 0L
    }
}
