/*
 * One sensor reading: its accuracy, its timestamp and its array of values.
 */
package com.zalrobex.weplansdk

interface SingleSensorEvent {
    fun getAccuracy(): Int
    fun getTimestamp(): Long
    fun getValues(): FloatArray
}
