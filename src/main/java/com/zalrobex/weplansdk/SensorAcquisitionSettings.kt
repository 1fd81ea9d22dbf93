package com.zalrobex.weplansdk

interface SensorAcquisitionSettings {
    val sensorTypes: List<String>
    val waitTime: Long
    val lockTime: Long
}
