/*
 * Converts NR cell signal readings to and from Gson JSON. serialize starts from the JSON object
 * that CellSignalStrengthSerializer builds for the shared fields, then appends the NR
 * measurements. deserialize wraps the object in NrCellSignalStrength, which reads the same keys
 * back. Int.MAX_VALUE marks "no value" in both directions: such values are left out when writing,
 * and absent keys read back as Int.MAX_VALUE, so an omitted field survives a round trip.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NrCellSignalStrengthSerializer : ItemSerializer<NrCellSignal> {

    override fun serialize(
        src: NrCellSignal?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {

        // A null source yields null rather than a JSON element. The cast to JsonObject assumes the
        // base serializer returns an object.
        return src?.let {
            (CellSignalStrengthSerializer()
                .serialize(it, typeOfSrc, context) as JsonObject).apply {

                    // Skips Int.MAX_VALUE, so an ssSinr of Int.MAX_VALUE adds no key, while -5
                    // adds "ssSinr": -5.
                    fun JsonObject.putIfValid(name: String, value: Int) {
                        if (value != Int.MAX_VALUE) {
                            addProperty(name, value)
                        }
                    }

                    //-------------------------
                    // Start of NR Signal
                    //-------------------------
                    putIfValid("csiRsrp", it.getCsiRsrp())
                    putIfValid("csiRsrq", it.getCsiRsrq())
                    putIfValid("csiSinr", it.getCsiSinr())
                    putIfValid("ssRsrp", it.getSsRsrp())
                    putIfValid("ssRsrq", it.getSsRsrq())
                    putIfValid("ssSinr", it.getSsSinr())
                    putIfValid("timingAdvance", it.getTimingAdvance())
                    // This field is nullable rather than marker-based, so the key is written only
                    // when the value is non-null.
                    it.getTimingAdvanceMicros()?.let { ta -> addProperty("timingAdvanceMicros", ta) }
                }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NrCellSignal? {
        return json?.let {
            // Any element that is not an object fails this cast with ClassCastException.
            NrCellSignalStrength((json as JsonObject))
        }
    }

    class NrCellSignalStrength(json: JsonObject) : NrCellSignal{

        /**
         * Read eagerly, unlike the lazy fields below. A missing "source" becomes
         * CellSource.Unknown.
         */
        private val sourceValue: CellSource =
            json.get("source")?.let { CellSource.fromValue(it.asInt) }
                ?: CellSource.Unknown

        /**
         * The lazy reads keep the JsonObject alive and defer parsing, so a malformed value throws
         * at the first getter call, not at construction.
         */
        private val csiRsrpValue: Int by lazy { json.get("csiRsrp")?.asInt ?: Int.MAX_VALUE }
        private val csiRsrqValue: Int by lazy { json.get("csiRsrq")?.asInt ?: Int.MAX_VALUE }
        private val csiSinrValue: Int by lazy { json.get("csiSinr")?.asInt ?: Int.MAX_VALUE }

        private val ssRsrpValue: Int by lazy { json.get("ssRsrp")?.asInt ?: Int.MAX_VALUE }
        private val ssRsrqValue: Int by lazy { json.get("ssRsrq")?.asInt ?: Int.MAX_VALUE }
        private val ssSinrValue: Int by lazy { json.get("ssSinr")?.asInt ?: Int.MAX_VALUE }

        /**
         * The shared keys are named through CellSignalStrengthSerializer.KeyNames rather than
         * written as literals.
         */
        private val fallbackSignalValue: Int by lazy { json.get(CellSignalStrengthSerializer.KeyNames.dbmKey)?.asInt ?: Int.MAX_VALUE }
        /**
         * An absent asu level reads as 99 rather than the Int.MAX_VALUE used by the other
         * readings.
         */
        private val asuLevelValue: Int by lazy { json.get(CellSignalStrengthSerializer.KeyNames.asuLevelKey)?.asInt ?: 99 }
        private val timingAdvanceValue: Int by lazy { json.get("timingAdvance")?.asInt ?: Int.MAX_VALUE }
        private val fallbackZero: Int by lazy { json.get(CellSignalStrengthSerializer.KeyNames.levelKey)?.asInt ?: 0 }

        /**
         * Read eagerly. It stays null when the key is missing, and serialize then skips it.
         */
        private val timingAdvanceMicros: Int? = json.get("timingAdvanceMicros")?.asInt

        override fun getCsiRsrp(): Int = csiRsrpValue
        override fun getCsiRsrq(): Int = csiRsrqValue
        override fun getCsiSinr(): Int = csiSinrValue

        override val dbm: Int get() = fallbackSignalValue

        override val source: CellSource get() = sourceValue

        override fun getSsRsrp(): Int = ssRsrpValue
        override fun getSsRsrq(): Int = ssRsrqValue
        override fun getSsSinr(): Int = ssSinrValue

        override fun getTimingAdvance(): Int = timingAdvanceValue
        override val asuLevel: Int get() = asuLevelValue
        override fun getTimingAdvanceMicros(): Int? = timingAdvanceMicros

    }
}
