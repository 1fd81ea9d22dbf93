/*
 * Maps an LTE neighbour signal to a JSON object with integer "rssi", "rsrp" and "rsrq" fields and
 * back. Serializing calls all three getters; deserializing wraps the JsonObject so each field is
 * parsed only when its getter runs.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LteNeighbourSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourLteCellSignalSerializer: ItemSerializer<LteNeighbourSignal> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LteNeighbourSignal? {

        return json?.let {
            JsonLteCellSignal(it as JsonObject)
        }
    }

    override fun serialize(
        src: LteNeighbourSignal?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            JsonObject().apply {
                addProperty("rssi", it.rssi())
                addProperty("rsrp", it.rsrp())
                addProperty("rsrq", it.rsrq())
            }
        }
    }

    /**
     * Keeps a reference to the JsonObject, so changes made to it before a getter's first call show
     * up in that value.
     */
    class JsonLteCellSignal(json: JsonObject): LteNeighbourSignal {

        /**
         * Each field falls back to Int.MAX_VALUE on its own, so {"rsrp": -95} gives rsrp -95 and
         * both rssi and rsrq Int.MAX_VALUE.
         */
        private val rssi: Int by lazy {
            json.get("rssi")?.asInt ?: Int.MAX_VALUE
        }

        private val rsrp: Int by lazy {
            json.get("rsrp")?.asInt ?: Int.MAX_VALUE
        }

        private val rsrq: Int by lazy {
            json.get("rsrq")?.asInt ?: Int.MAX_VALUE
        }

        override fun rssi(): Int = rssi

        override fun rsrp(): Int = rsrp

        override fun rsrq(): Int = rsrq

    }
}
