/*
 * Converts a CDMA cell identity to and from a JsonObject. Integer fields use Int.MAX_VALUE to mean
 * "not available": serialize omits all identity fields when the base station id is that value.
 * JsonCdmaCellIdentity turns each missing integer key back into Int.MAX_VALUE and each missing
 * operator name into null. Unlike the nullable converters in this package, both methods take
 * non-null arguments.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CellSource
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CdmaCellIdentitySerializer: ItemSerializer<CdmaCellIdentity> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CdmaCellIdentity {
        // There is no null check, and a non-object element throws ClassCastException.
        return JsonCdmaCellIdentity(json as JsonObject)
    }

    override fun serialize(src: CdmaCellIdentity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            // The source is always written, so even an identity without a base station id produces
            // a non-empty object.
            addProperty(KeyNames.source, src.source.value)

            // Only the base station id controls this block. Once it is below Int.MAX_VALUE,
            // latitude, longitude, network id and system id are written even if they hold
            // Int.MAX_VALUE. For example, basestationId 1234 with longitude Int.MAX_VALUE writes
            // longitude 2147483647, which reads back as the same value.
            if (src.basestationId < Int.MAX_VALUE) {
                addProperty(KeyNames.basestationId, src.basestationId)
                addProperty(KeyNames.latitude, src.latitude)
                addProperty(KeyNames.longitude, src.longitude)

                addProperty(KeyNames.networkId, src.networkId)
                addProperty(KeyNames.systemId, src.systemId)
                // Null names are left out, and deserialization reads an absent name as null, so
                // null survives the round trip.
                src.operatorNameShort?.run {
                    addProperty(KeyNames.operatorNameShort, this)
                }
                src.operatorNameLong?.run {
                    addProperty(KeyNames.operatorNameLong, this)
                }
            }
        }
    }

    private class JsonCdmaCellIdentity(jsonObject: JsonObject) : CdmaCellIdentity {

        /**
         * A missing source key reads as CellSource.Unknown.
         */
        override val source: CellSource =
            jsonObject[KeyNames.source]?.asInt?.run { CellSource.fromValue(this) } ?: CellSource.Unknown
        /**
         * has() separates a missing key from a present one. An object written for basestationId
         * Int.MAX_VALUE holds only source, so all five integers read back as Int.MAX_VALUE.
         */
        override val basestationId: Int = if (jsonObject.has(KeyNames.basestationId)) {
            jsonObject[KeyNames.basestationId].asInt
        } else {
            Int.MAX_VALUE
        }
        override val latitude: Int = if (jsonObject.has(KeyNames.latitude)) {
            jsonObject[KeyNames.latitude].asInt
        } else {
            Int.MAX_VALUE
        }
        override val longitude: Int = if (jsonObject.has(KeyNames.longitude)) {
            jsonObject[KeyNames.longitude].asInt
        } else {
            Int.MAX_VALUE
        }
        override val networkId: Int = if (jsonObject.has(KeyNames.networkId)) {
            jsonObject[KeyNames.networkId].asInt
        } else {
            Int.MAX_VALUE
        }
        override val systemId: Int = if (jsonObject.has(KeyNames.systemId)) {
            jsonObject[KeyNames.systemId].asInt
        } else {
            Int.MAX_VALUE
        }
        override val operatorNameShort: String? =  if (jsonObject.has(KeyNames.operatorNameShort)) {
            jsonObject[KeyNames.operatorNameShort].asString
        } else {
            null
        }
        override val operatorNameLong: String? =  if (jsonObject.has(KeyNames.operatorNameLong)) {
            jsonObject[KeyNames.operatorNameLong].asString
        } else {
            null
        }

    }

    private companion object KeyNames {

        // Common
        const val source = "source"

        // CDMA
        const val basestationId = "basestationId"
        const val latitude = "latitude"
        const val longitude = "longitude"
        const val networkId = "networkId"
        const val systemId = "systemId"
        const val operatorNameShort = "operatorNameShort"
        const val operatorNameLong = "operatorNameLong"
    }
}
