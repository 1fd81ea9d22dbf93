/*
 * Converts PowerInfo to and from a Gson JsonObject with one key per property. Deserialization
 * wraps the object in JsonPowerInfo, which reads every key once when it is constructed; absent
 * numeric keys become 0 and an absent battery status becomes BatteryStatus.UNKNOWN. Serialization
 * writes the battery status as its integer value, which is the form the reader maps back through
 * BatteryStatus.fromValue.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.BatteryStatus
import com.zalrobex.weplansdk.PowerInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class PowerInfoSerializer : ItemSerializer<PowerInfo> {

    companion object

    class JsonPowerInfo(json: JsonObject) : PowerInfo {
        override val chargeCounter: Int = json["chargeCounter"]?.asInt ?: 0
        override val currentNow: Int = json["currentNow"]?.asInt  ?: 0
        override val currentAverage: Int = json["currentAverage"]?.asInt ?: 0
        override val capacity: Int = json["capacity"]?.asInt ?: 0
        override val energyCounter: Long = json["energyCounter"]?.asLong ?: 0
        /**
         * Only a present key goes through fromValue; a missing key skips the let block and ends on
         * UNKNOWN.
         */
        override val batteryStatus: BatteryStatus = json["batteryStatus"]?.asInt?.let {
            BatteryStatus.fromValue(it)
        } ?: BatteryStatus.UNKNOWN
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PowerInfo? {
        return if (json == null) {
            null
        } else {
            // A null element returns null; any element that is not a JsonObject makes this cast
            // throw ClassCastException.
            JsonPowerInfo(json as JsonObject)
        }
    }

    override fun serialize(
        src: PowerInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return if (src == null) {
            null
        } else {
            JsonObject().apply {
                addProperty("chargeCounter", src.chargeCounter)
                addProperty("currentNow", src.currentNow)
                addProperty("currentAverage", src.currentAverage)
                addProperty("capacity", src.capacity)
                addProperty("energyCounter", src.energyCounter)
                addProperty("batteryStatus", src.batteryStatus.value)
            }
        }
    }
}
