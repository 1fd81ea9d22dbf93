/*
 * Describes one sensor reading with its time, sensor, accuracy, measured values and validity flag.
 * Lists of readings are turned into JSON strings and back through a lazily created Gson-backed
 * serializer and a shared list type token.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SensorInfo
import com.zalrobex.weplansdk.Serializer
import com.google.gson.reflect.TypeToken

interface SensorEventInfo {

    val timeMillis: Long

    val date: WeplanDate

    /**
     * Sensor identification
     */
    val sensorType: SensorInfo

    val accuracy: Int

    /**
     * Values measured by the sensor
     */
    val values: List<Float>

    val isValid: Boolean

    companion object {
        private val serializer: Serializer<SensorEventInfo> by lazy { GsonFactory.getSerializer<SensorEventInfo>() }
        private val listType = object : TypeToken<List<SensorEventInfo>>() {}

        fun deserialize(str: String?): List<SensorEventInfo> {
            // A null input string and a null serializer result both give an empty list.
            return str?.let { serializer.deserialize(it, listType) } ?: emptyList()
        }

        fun serialize(deviceList: List<SensorEventInfo>): String {
            return serializer.serialize(deviceList, listType)
        }
    }
}
