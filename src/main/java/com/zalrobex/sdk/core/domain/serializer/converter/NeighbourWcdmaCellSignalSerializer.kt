/*
 * Converts a WCDMA neighbour-cell signal to and from a JSON object with a single dbm key. The
 * value is written even when it is Int.MAX_VALUE, and CellSignal reads it back lazily on the first
 * dbm() call.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WcdmaNeighbourSignal
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

internal class NeighbourWcdmaCellSignalSerializer : ItemSerializer<WcdmaNeighbourSignal> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WcdmaNeighbourSignal? {
        return json?.let { CellSignal(it as JsonObject) }
    }

    override fun serialize(
        src: WcdmaNeighbourSignal?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            with(JsonObject()) {
                addProperty("dbm", it.dbm())
                this
            }
        }
    }


    class CellSignal(json: JsonObject): WcdmaNeighbourSignal {
        /**
         * An absent dbm gives Int.MAX_VALUE, and a non-numeric value throws from asInt on first
         * access, not at construction.
         */
        private val dbm: Int by lazy { json.get("dbm")?.asInt ?: Int.MAX_VALUE }
        override fun dbm(): Int = dbm
    }
}
