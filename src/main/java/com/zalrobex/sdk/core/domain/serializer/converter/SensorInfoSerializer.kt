/*
 * Converts SensorInfo to and from a flat JsonObject of thirteen properties. serialize copies each
 * getter into a key of the same name and stores reportingMode and type as their numeric codes.
 * deserialize wraps the object in DeserializedSensorInfo, which keeps the JsonObject and reads a
 * key only when its getter is called. The Gson in SensorEventInfoSerializer uses this class for
 * its nested sensor field.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.SensorInfo
import com.zalrobex.weplansdk.SensorReportingMode
import com.zalrobex.weplansdk.SensorType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class SensorInfoSerializer : ItemSerializer<SensorInfo> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SensorInfo? {
        return json?.let {
            DeserializedSensorInfo(it as JsonObject)
        }
    }

    override fun serialize(
        src: SensorInfo,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            addProperty("fifoMaxEventCount", src.fifoMaxEventCount)
            addProperty("fifoReservedEventCount", src.fifoReservedEventCount)
            addProperty("maxDelay", src.maxDelay)
            addProperty("maximumRange", src.maximumRange)
            addProperty("minDelay", src.minDelay)
            addProperty("name", src.name)
            addProperty("power", src.power)
            // Enums go out as numbers, reportingMode.value and type.type, and the getters below
            // turn them back through fromValue.
            addProperty("reportingMode", src.reportingMode.value)
            addProperty("resolution", src.resolution)
            addProperty("type", src.type.type)
            addProperty("typeName", src.typeName)
            addProperty("vendor", src.vendor)
            addProperty("version", src.version)
        }
    }

    /**
     * Nothing is parsed up front, so a missing or mistyped key shows up only when its getter runs.
     * Each call reads the JsonObject again, so changes made to it after construction appear in
     * later calls.
     */
    class DeserializedSensorInfo(private val json: JsonObject) : SensorInfo {
        override fun getReportingMode(): SensorReportingMode {
            // The stored integer goes back through SensorReportingMode.fromValue, which reverses
            // the value written by serialize.
            return SensorReportingMode.fromValue(json["reportingMode"].asInt)
        }

        override fun getFifoMaxEventCount(): Int {
            return json["fifoMaxEventCount"].asInt
        }

        override fun getMinDelay(): Int {
            return json["minDelay"].asInt
        }

        override fun getFifoReservedEventCount(): Int {
            return json["fifoReservedEventCount"].asInt
        }

        override fun getTypeName(): String {
            return json["typeName"].asString
        }

        override fun getVendor(): String {
            return json["vendor"].asString
        }

        override fun getResolution(): Float {
            return json["resolution"].asFloat
        }

        override fun getName(): String {
            return json["name"].asString
        }

        override fun getType(): SensorType {
            // Like reportingMode, the type is rebuilt from the integer code that serialize wrote
            // from type.type.
            return SensorType.fromValue(json["type"].asInt)
        }

        override fun getPower(): Float {
            return json["power"].asFloat
        }

        override fun getMaxDelay(): Int {
            return json["maxDelay"].asInt
        }

        override fun getVersion(): Int {
            return json["version"].asInt
        }

        override fun getMaximumRange(): Float {
            return json["maximumRange"].asFloat
        }
    }
}
