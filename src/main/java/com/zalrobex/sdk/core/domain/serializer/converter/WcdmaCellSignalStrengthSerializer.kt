/*
 * Converts WCDMA signal strength to and from a Gson JsonObject. On output,
 * CellSignalStrengthSerializer first builds the shared fields, and the four WCDMA values are then
 * added to that same object. Each of the four is left out when it holds Int.MAX_VALUE. On input
 * the object is wrapped in JsonCellSignalStrength, which reads each key only on first access. A
 * missing key reads as Int.MAX_VALUE, so the unavailable marker survives a round trip as an absent
 * key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.WcdmaCellSignalStrength
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

class WcdmaCellSignalStrengthSerializer: ItemSerializer<WcdmaCellSignalStrength> {

    // Int.MAX_VALUE marks a value that is not available
    private fun JsonObject.putIfValid(name: String, value: Int) {
        if (value != Int.MAX_VALUE) {
            this.addProperty(name, value)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WcdmaCellSignalStrength = JsonCellSignalStrength(json as JsonObject)

    override fun serialize(
        src: WcdmaCellSignalStrength,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // The base serializer's result must be a JsonObject, or this cast throws; the WCDMA keys
        // are then added to that same object.
        val json = CellSignalStrengthSerializer().serialize(src, typeOfSrc, context) as JsonObject
        with(json) {
            putIfValid("bitErrorRate", src.bitErrorRateValue)
            putIfValid("rssi", src.rssiValue)
            putIfValid("rscp", src.rscpValue)
            putIfValid("ecno", src.ecnoValue)
        }
        return json
    }


    class JsonCellSignalStrength(json: JsonObject): WcdmaCellSignalStrength {
        override val source: CellSource = json["source"]?.let { CellSource.fromValue(it.asInt) } ?: CellSource.Unknown
        /**
         * Each lazy value parses its key once, on first read, and caches the result; the lambdas
         * keep a reference to json until then.
         */
        private val signalValue by lazy { json.get(CellSignalStrengthSerializer.KeyNames.dbmKey)?.asInt ?: Int.MAX_VALUE }
        private val signalLevel by lazy { json.get(CellSignalStrengthSerializer.KeyNames.asuLevelKey)?.asInt ?: Int.MAX_VALUE }
        private val signalQuality by lazy { json.get(CellSignalStrengthSerializer.KeyNames.levelKey)?.asInt ?: Int.MAX_VALUE }

        /**
         * Example: {"rssi":-75} gives rssiValue -75, while bitErrorRateValue, rscpValue and
         * ecnoValue are all Int.MAX_VALUE.
         */
        private val bitErrorRate by lazy { json.get("bitErrorRate")?.asInt ?: Int.MAX_VALUE }
        private val rssi by lazy { json.get("rssi")?.asInt ?: Int.MAX_VALUE }
        private val rscp by lazy { json.get("rscp")?.asInt ?: Int.MAX_VALUE }
        private val ecno by lazy { json.get("ecno")?.asInt ?: Int.MAX_VALUE }

        /**
         * dbm and asuLevel read the key names defined in CellSignalStrengthSerializer.KeyNames,
         * which keeps them in step with what the base serializer writes.
         */
        override val dbm: Int get() = signalValue

        override val asuLevel: Int get() = signalLevel

        override val bitErrorRateValue: Int
            get() = bitErrorRate
        override val rssiValue: Int
            get() = rssi
        override val rscpValue: Int
            get() = rscp
        override val ecnoValue: Int
            get() = ecno
    }
}
