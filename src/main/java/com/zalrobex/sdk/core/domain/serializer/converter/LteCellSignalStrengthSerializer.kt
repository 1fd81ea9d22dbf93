/*
 * Converts LTE signal-strength readings to and from Gson JSON. Serialization takes the JSON object
 * built by CellSignalStrengthSerializer and adds the LTE-specific readings to it, leaving out any
 * reading equal to Integer.MAX_VALUE. Deserialization wraps the JSON object in
 * JsonLteCellSignalStrength. That class reads most values the first time they are used and returns
 * Integer.MAX_VALUE when a key is absent, so a reading left out on write comes back as the same
 * value on read.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.LteCellSignalStrength
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LteCellSignalStrengthSerializer : ItemSerializer<LteCellSignalStrength> {

    @Suppress("DEPRECATION")
    override fun serialize(src: LteCellSignalStrength,
                           typeOfSrc: Type,
                           context: JsonSerializationContext): JsonElement {
        // Adds fields to the base serializer's output in place. The cast needs that output to be a
        // JsonObject, otherwise a ClassCastException is thrown before any LTE field is added.
        return (CellSignalStrengthSerializer()
            .serialize(src, typeOfSrc, context) as JsonObject).apply {
                addIfValid("signalStrength", src.signalStrength())
                addIfValid("rsrp", src.rsrp())
                addIfValid("rsrq", src.rsrq())
                addIfValid("rssnr", src.rssnr())
                addIfValid("cqi", src.cqi())
                addIfValid("timingAdvance", src.timingAdvance())
                addIfValid("rssi", src.rssi())
            }
    }

    /**
     * Example: an rsrp of -95 is written as "rsrp": -95, but an rsrp of Integer.MAX_VALUE writes
     * no key. The reader turns the missing key back into Integer.MAX_VALUE, so the round trip
     * keeps the value.
     */
    private fun JsonObject.addIfValid(name: String, value: Int) {
        if (value != Integer.MAX_VALUE) {
            addProperty(name, value)
        }
    }

    override fun deserialize(json: JsonElement,
                             typeOfT: Type,
                             context: JsonDeserializationContext): LteCellSignalStrength? {
        // The cast needs a JSON object. Only source is read here; every other field is read the
        // first time it is used, so a malformed value fails then and not during deserialize.
        return JsonLteCellSignalStrength(json as JsonObject)
    }

    class JsonLteCellSignalStrength(json: JsonObject) : LteCellSignalStrength {

        /**
         * A missing source, or an id that CellSource.fromValue maps to Unknown, yields
         * CellSource.Unknown.
         */
        override val source: CellSource =
            json["source"]?.asInt?.let {
                CellSource.fromValue(it)
            } ?: CellSource.Unknown

        // LTE
        override fun timingAdvance(): Int = timingAdvance

        /**
         * An absent key falls back to Integer.MAX_VALUE, the same value that serialize skips. The
         * other LTE readings below follow this rule.
         */
        private val timingAdvance: Int by lazy { json["timingAdvance"]?.asInt ?: Integer.MAX_VALUE }

        override fun signalStrength() = signalStrength

        private val signalStrength: Int by lazy { json["signalStrength"]?.asInt ?: Integer.MAX_VALUE }

        override fun rsrp() = rsrp

        private val rsrp: Int by lazy { json["rsrp"]?.asInt ?: Integer.MAX_VALUE }

        override fun rsrq() = rsrq

        private val rsrq: Int by lazy { json["rsrq"]?.asInt ?: Integer.MAX_VALUE }

        override fun rssnr() = rssnr

        private val rssnr: Int by lazy { json["rssnr"]?.asInt ?: Integer.MAX_VALUE }

        override fun cqi() = cqi

        private val cqi: Int by lazy { json["cqi"]?.asInt ?: Integer.MAX_VALUE }

        override val dbm: Int by lazy {
            json[CellSignalStrengthSerializer.KeyNames.dbmKey]?.asInt ?: Integer.MAX_VALUE
        }

        override val asuLevel: Int by lazy {
            // A missing asuLevel falls back to 99, not Integer.MAX_VALUE as the other readings do.
            json[CellSignalStrengthSerializer.KeyNames.asuLevelKey]?.asInt ?: 99
        }

        // Parsed lazily but not exposed by this type
        private val level: Int by lazy {
            // A missing level falls back to 0.
            json[CellSignalStrengthSerializer.KeyNames.levelKey]?.asInt ?: 0
        }

        override fun rssi() = rssi

        private val rssi: Int by lazy { json["rssi"]?.asInt ?: Integer.MAX_VALUE }
    }
}
