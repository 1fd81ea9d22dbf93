/*
 * Converts WCDMA neighbour-cell identities to and from JSON objects holding psc and uarfcn. Both
 * values are written as they are, so an Int.MAX_VALUE marker is stored as 2147483647 rather than
 * left out. Deserializing wraps the object in JsonWcdmaCellIdentity, whose getters read each key
 * lazily.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.WcdmaNeighbourIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext

import java.lang.reflect.Type

internal class NeighbourWcdmaCellIdentitySerializer : ItemSerializer<WcdmaNeighbourIdentity> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WcdmaNeighbourIdentity? {
        return json?.let { JsonWcdmaCellIdentity(it as JsonObject) }
    }

    override fun serialize(
        src: WcdmaNeighbourIdentity?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            with(JsonObject()) {
                addProperty("psc", it.psc())
                addProperty("uarfcn", it.uarfcn())
                this
            }
        }
    }


    class JsonWcdmaCellIdentity(json: JsonObject): WcdmaNeighbourIdentity {

        /**
         * A missing key yields Int.MAX_VALUE, the same value a serialized marker carries, so both
         * cases read back alike.
         */
        private val psc: Int by lazy { json.get("psc")?.asInt ?: Int.MAX_VALUE }
        private val uarfcn: Int by lazy { json.get("uarfcn")?.asInt ?: Int.MAX_VALUE }

        override fun psc(): Int = psc

        override fun uarfcn(): Int = uarfcn
    }
}
