/*
 * Maps an NR neighbour identity to a JSON object with integer "nrArfcn" and "pci" fields and back,
 * with deserialize returning a lazy view over the JsonObject instead of a copy.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrNeighbourIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourNrCellIdentitySerializer: ItemSerializer<NrNeighbourIdentity> {

    companion object {}

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NrNeighbourIdentity? {

        return json?.let {
            JsonNrCellIdentity(it as JsonObject)
        }
    }

    override fun serialize(
        src: NrNeighbourIdentity?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            JsonObject().apply {
                // These keys must match the ones JsonNrCellIdentity reads, or a round trip returns
                // Int.MAX_VALUE.
                addProperty("nrArfcn", it.nrArfcn())
                addProperty("pci", it.pci())
            }
        }
    }

    class JsonNrCellIdentity(json: JsonObject): NrNeighbourIdentity {

        /**
         * Key names are case-sensitive, so only "nrArfcn" matches; any other spelling or a missing
         * key gives Int.MAX_VALUE.
         */
        private val nrArfcn: Int by lazy {
            json.get("nrArfcn")?.asInt ?: Int.MAX_VALUE
        }

        private val pci: Int by lazy {
            json.get("pci")?.asInt ?: Int.MAX_VALUE
        }

        override fun nrArfcn(): Int = nrArfcn

        override fun pci(): Int = pci

    }
}
