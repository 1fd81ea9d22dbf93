/*
 * Maps an NrInfo's three availability flags to a flat JSON object and back. Each flag is read
 * independently: any key missing from the JSON falls back to the matching NrInfo.Default value, so
 * a partial object still produces a complete NrInfo.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.NrInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NrInfoSerializer : ItemSerializer<NrInfo> {

    override fun serialize(
        src: NrInfo?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null input gives null output rather than an empty object.
        return src?.let {
            JsonObject().apply {
                addProperty("nrAvailable", src.isNrAvailable)
                addProperty("enDcAvailable", src.isEnDcAvailable)
                addProperty("dcNrRestricted", src.isDcNrRestricted)
            }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NrInfo? {
        return json?.let {
            DeserializedNrInfo(it as JsonObject)
        }
    }

    class DeserializedNrInfo(json: JsonObject) : NrInfo {

        /**
         * Values are read once at construction, unlike the lazy fields of NrCellSignalStrength, so
         * the object keeps no reference to the JSON.
         */
        override val isNrAvailable: Boolean =
            json.get("nrAvailable")?.asBoolean ?: NrInfo.Default.isNrAvailable

        override val isEnDcAvailable: Boolean =
            json.get("enDcAvailable")?.asBoolean ?: NrInfo.Default.isEnDcAvailable

        override val isDcNrRestricted: Boolean =
            json.get("dcNrRestricted")?.asBoolean ?: NrInfo.Default.isDcNrRestricted

    }
}
