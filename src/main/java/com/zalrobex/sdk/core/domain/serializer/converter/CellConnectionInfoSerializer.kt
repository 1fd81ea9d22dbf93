/*
 * Converts CellConnectionInfo to and from a JsonObject holding the registration flag, the
 * connection status value and the date millis. A null input passes through as null. Missing keys
 * read as false, ConnectionStatus.Unknown and WeplanDate(0).
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.ConnectionStatus
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CellConnectionInfoSerializer: ItemSerializer<CellConnectionInfo?> {

    override fun deserialize(json: JsonElement?,typeOfT: Type?,
                             context: JsonDeserializationContext?): CellConnectionInfo? {
        // A non-object element makes the cast throw ClassCastException.
        return json?.run { JsonCellConnectionInfo(this as JsonObject) }
    }

    override fun serialize(src: CellConnectionInfo?, typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(KeyNames.isRegistered, isRegistered)
                // The status is stored as its integer value and mapped back with
                // ConnectionStatus.fromValue.
                addProperty(KeyNames.connectionStatus, connectionStatus.value)
                addProperty(KeyNames.date, date.millis)
            }
        }
    }

    private class JsonCellConnectionInfo(json: JsonObject): CellConnectionInfo {
        override val isRegistered: Boolean = json.get(KeyNames.isRegistered)?.asBoolean ?: false
        override val connectionStatus: ConnectionStatus = json.get(KeyNames.connectionStatus)?.asInt?.run { ConnectionStatus.fromValue(this) } ?: ConnectionStatus.Unknown
        override val date: WeplanDate = json.get(KeyNames.date)?.asLong?.run { WeplanDate(this) } ?: WeplanDate(0)
    }

    private companion object KeyNames {
        /**
         * The JSON names differ from the property names: isRegistered is stored as "registered"
         * and date as "timestamp". Writer and reader stay in step only because both use these
         * constants.
         */
        const val isRegistered = "registered"
        const val connectionStatus = "connectionStatus"
        const val date = "timestamp"
    }

}
