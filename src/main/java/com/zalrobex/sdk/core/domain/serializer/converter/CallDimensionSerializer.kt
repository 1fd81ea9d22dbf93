/*
 * Converts a CallDimension (date, call status and cell) to and from a JsonObject. The date and
 * status are flat numeric fields. The cell is nested as a full JSON tree, written and read by a
 * separate Gson built by GsonFactory. Missing fields fall back to CallDimension.Default, and a
 * null input passes through as null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallDimension
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity2
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CallDimensionSerializer: ItemSerializer<CallDimension> {

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): CallDimension? {
        return json?.run { JsonCallDimension(this as JsonObject) }
    }

    override fun serialize(src: CallDimension?,
                           typeOfSrc: Type?,
                           context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty(KeyNames.callDate, date.millis)
                addProperty(KeyNames.callStatus, callStatus.value)
                // The cell is converted by the private gson with Cell::class.java as the declared
                // type; the context passed in is not used.
                add(KeyNames.cell, gson.toJsonTree(cell, Cell::class.java))
            }
        }
    }

    private class JsonCallDimension(json: JsonObject): CallDimension {
        override val date: WeplanDate = json.get(KeyNames.callDate)?.asLong?.run { WeplanDate(this) } ?: CallDimension.Default.date
        override val callStatus: CallStatus = json.get(KeyNames.callStatus)?.asInt?.run { CallStatus.from(this) } ?: CallDimension.Default.callStatus
        /**
         * The cell comes back as a raw Cell and is cast to Cell<CellIdentity2, CellData>. The
         * generic arguments are not checked at runtime, hence the suppression.
         */
        @Suppress("UNCHECKED_CAST")
        override val cell: Cell<CellIdentity2, CellData> =
            json.get(KeyNames.cell)?.asJsonObject?.run { gson.fromJson(this, Cell::class.java) as Cell<CellIdentity2, CellData> } ?: CallDimension.Default.cell
    }

    private companion object KeyNames {
        const val callDate = "date"
        const val callStatus = "call_status"
        const val cell = "cell"

        /**
         * Created lazily on the first serialize or deserialize and then shared by every instance
         * of this serializer.
         */
        private val gson: Gson by lazy { GsonFactory.create(listOf(Cell::class.java)) }
    }
}
