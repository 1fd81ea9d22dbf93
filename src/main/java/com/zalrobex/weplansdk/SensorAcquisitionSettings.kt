/*
 * Sensor capture settings: the sensor types to read and two time values. JSON reading and writing
 * go through one Gson-backed serializer, which is created on first use and shared by all
 * instances.
 */
package com.zalrobex.weplansdk

interface SensorAcquisitionSettings {
    val sensorTypes: List<String>
    val waitTime: Long
    val lockTime: Long

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<SensorAcquisitionSettings> by lazy { GsonFactory.serializer(SensorAcquisitionSettings::class.java) }

        // The nullable result lets a caller fall back to Default when the text yields no settings.
        fun fromJsonString(json: String): SensorAcquisitionSettings? = serializer.deserialize(json)

        // An empty type list and both times at zero.
        val Default: SensorAcquisitionSettings = object : SensorAcquisitionSettings {
            override val sensorTypes: List<String> = emptyList()
            override val waitTime: Long = 0L
            override val lockTime: Long = 0L
        }
    }
}
