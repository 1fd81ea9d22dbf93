/*
 * Converts GSM signal readings to and from JSON. serialize first runs CellSignalStrengthSerializer
 * for the shared fields, then adds the GSM-specific ones to that same object. deserialize returns
 * GsmCellSignalStrength, which keeps the JsonObject and parses each value on first access. A
 * missing value defaults to 99 for signal strength, bit error rate and asuLevel, and to
 * Int.MAX_VALUE for dbm and timing advance. Only Int.MAX_VALUE is skipped on output, so a default
 * of 99 is written back as 99.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class GsmCellSignalStrengthSerializer : ItemSerializer<GsmCellSignal> {

    /**
     * Example: timingAdvance() returning 2147483647 adds no key, while 99 or 0 is added as is.
     */
    private fun JsonObject.putIfValid(key: String, value: Int) {
        if (value == Int.MAX_VALUE) {
            return
        }

        addProperty(key, value)
    }

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GsmCellSignal {
        return GsmCellSignalStrength(json as JsonObject)
    }

    override fun serialize(
        src: GsmCellSignal,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // The cast requires the shared serializer to return a JsonObject; the GSM keys are then
        // added in place to that result.
        return (CellSignalStrengthSerializer().serialize(
            src,
            typeOfSrc,
            context
        ) as JsonObject).apply {
            putIfValid("signalStrength", src.signalStrength())
            putIfValid("bitErrorRate", src.bitErrorRate())
            putIfValid("timingAdvance", src.timingAdvance())
        }
    }

    class GsmCellSignalStrength(json: JsonObject) : GsmCellSignal {

        /**
         * Unlike the values below, the source is read eagerly when the object is built.
         */
        private val sourceValue: CellSource? =
            json.get("source")?.asInt?.let {
                CellSource.fromValue(it)
            }

        /**
         * Each lazy holds on to the JsonObject, and a malformed value throws on the first call to
         * its getter rather than in deserialize.
         */
        private val bitErrorRate: Lazy<Int> = lazy {
            json.get("bitErrorRate")?.asInt ?: 99
        }

        private val timingAdvance: Lazy<Int> = lazy {
            json.get("timingAdvance")?.asInt ?: Int.MAX_VALUE
        }

        private val signalStrength: Lazy<Int> = lazy {
            json.get("signalStrength")?.asInt ?: 99
        }

        private val signalDbm: Lazy<Int> = lazy {
            // The dBm and ASU keys come from CellSignalStrengthSerializer.KeyNames, so they stay
            // in step with the names the shared serializer writes.
            json.get(CellSignalStrengthSerializer.KeyNames.dbmKey)?.asInt ?: Int.MAX_VALUE
        }

        private val signalQuality: Lazy<Int> = lazy {
            json.get(CellSignalStrengthSerializer.KeyNames.asuLevelKey)?.asInt ?: 99
        }

        // Parsed but not exposed through this class
        private val signalAsu: Lazy<Int> = lazy {
            json.get(CellSignalStrengthSerializer.KeyNames.levelKey)?.asInt ?: 0
        }

        /**
         * A missing "source" key gives CellSource.Unknown.
         */
        override val source: CellSource get() = sourceValue ?: CellSource.Unknown

        override fun signalStrength(): Int = signalStrength.value
        override val dbm: Int get() = signalDbm.value
        override fun bitErrorRate(): Int = bitErrorRate.value
        override fun timingAdvance(): Int = timingAdvance.value
        override val asuLevel: Int get() = signalQuality.value
    }

}
