/*
 * Maps an LTE neighbour identity to a JSON object with integer "pci" and "earfcn" fields and back;
 * serialize writes both from the getters, while deserialize returns a view over the given
 * JsonObject that parses each field when first asked for.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.LteNeighbourIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourLteCellIdentitySerializer: ItemSerializer<LteNeighbourIdentity> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LteNeighbourIdentity? {

        return json?.let {
            JsonLteCellIdentity(it as JsonObject)
        }
    }

    override fun serialize(
        src: LteNeighbourIdentity?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            JsonObject().apply {
                addProperty("pci", it.pci())
                addProperty("earfcn", it.earfcn())
            }
        }
    }

    class JsonLteCellIdentity(json: JsonObject): LteNeighbourIdentity {

        /**
         * Lazy in Kotlin's default synchronized mode, so the read happens at most once even across
         * threads; an absent key falls back to Int.MAX_VALUE.
         */
        private val pci: Int by lazy {
            json.get("pci")?.asInt ?: Int.MAX_VALUE
        }

        private val earfcn: Int by lazy {
            json.get("earfcn")?.asInt ?: Int.MAX_VALUE
        }

        override fun pci(): Int = pci

        override fun earfcn(): Int = earfcn

    }
}
