/*
 * Maps a GSM neighbour identity to a JSON object with integer "bsic" and "arfcn" fields and back.
 * Deserialize does not copy the fields; it wraps the JsonObject in a view that reads each field on
 * first access.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsmNeighbourIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourGsmCellIdentitySerializer: ItemSerializer<GsmNeighbourIdentity> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): GsmNeighbourIdentity? {

        return json?.let {
            // The cast throws ClassCastException when the element is not a JSON object; nothing
            // else is checked here.
            JsonGsmCellIdentity(it as JsonObject)
        }
    }

    override fun serialize(
        src: GsmNeighbourIdentity?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            JsonObject().apply {
                addProperty("bsic", it.bsic())
                addProperty("arfcn", it.arfcn())
            }
        }
    }

    class JsonGsmCellIdentity(json: JsonObject): GsmNeighbourIdentity {

        /**
         * Read once and cached; an absent key gives Int.MAX_VALUE, which serialize later writes
         * out as that number.
         */
        private val bsic: Int by lazy {
            json.get("bsic")?.asInt ?: Int.MAX_VALUE
        }

        private val arfcn: Int by lazy {
            json.get("arfcn")?.asInt ?: Int.MAX_VALUE
        }

        override fun bsic(): Int = bsic

        override fun arfcn(): Int = arfcn

    }

}
