/*
 * Maps a GSM neighbour signal to a JSON object with one integer "rssi" field and back, reading the
 * field lazily from the wrapped JsonObject on deserialize.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsmNeighbourSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourGsmCellSignalSerializer: ItemSerializer<GsmNeighbourSignal> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): GsmNeighbourSignal? {

        return json?.let {
            JsonGsmCellSignal(it as JsonObject)
        }
    }

    override fun serialize(
        src: GsmNeighbourSignal?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            JsonObject().apply {
                addProperty("rssi", it.rssi())
            }
        }
    }

    class JsonGsmCellSignal(json: JsonObject): GsmNeighbourSignal {

        /**
         * An absent "rssi" gives Int.MAX_VALUE; a present but non-numeric value makes asInt throw
         * on the first rssi() call, not when the object is built.
         */
        private val rssi: Int by lazy {
            json.get("rssi")?.asInt ?: Int.MAX_VALUE
        }

        override fun rssi(): Int = rssi
    }
}
