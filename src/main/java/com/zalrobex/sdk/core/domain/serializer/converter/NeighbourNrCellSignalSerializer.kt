/*
 * Converts NR neighbour-cell signal readings to and from JSON objects keyed ssRsrp, ssRsrq and
 * ssSinr. Serializing copies each reading from the source and skips any that hold the
 * Int.MAX_VALUE marker. Deserializing wraps the JSON object in SignalData, which reads each key
 * only when first asked and falls back to Int.MAX_VALUE, so a skipped reading comes back as the
 * marker.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrNeighbourSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

internal class NeighbourNrCellSignalSerializer : ItemSerializer<NrNeighbourSignal> {

    // Int.MAX_VALUE marks an unavailable value, which is left out of the JSON
    private fun JsonObject.putIntIfValid(name: String, value: Int) {
        if (value != Int.MAX_VALUE) {
            addProperty(name, value)
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NrNeighbourSignal? {
        // A non-object element such as an array or a primitive makes the cast throw
        // ClassCastException, while a null element gives null.
        return json?.let { SignalData(it as JsonObject) }
    }

    override fun serialize(
        src: NrNeighbourSignal?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            with(JsonObject()) {
                putIntIfValid("ssRsrp", it.rsrp())
                putIntIfValid("ssRsrq", it.rsrq())
                putIntIfValid("ssSinr", it.sinr())

                this
            }
        }
    }

    class SignalData(json: JsonObject): NrNeighbourSignal {
        private val rsrp: Int          by lazy { json.get("ssRsrp")?.asInt ?: Int.MAX_VALUE }
        private val rsrq: Int          by lazy { json.get("ssRsrq")?.asInt ?: Int.MAX_VALUE }
        private val sinr: Int          by lazy { json.get("ssSinr")?.asInt ?: Int.MAX_VALUE }

        override fun rsrp(): Int = rsrp
        override fun rsrq(): Int = rsrq
        override fun sinr(): Int = sinr

    }
}
