/*
 * Converts a cell environment to and from JSON: a primary cell, an optional fallback cell, and
 * lists of secondary and neighbour cells. Writing leaves out the fallback when it is null and each
 * list when it is empty. Reading, in JsonLimitedCellEnvironment, turns those absent keys back into
 * null or empty lists. Every cell is written and read through one Gson built by GsonFactory for
 * the Cell type, created once in the companion object.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LimitedCellEnvironment
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class CellEnvironmentSerializer : ItemSerializer<LimitedCellEnvironment> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LimitedCellEnvironment? {
        // A null element gives null, while a non-object element makes the cast throw
        // ClassCastException.
        return json?.run { (this as JsonObject).toCellEnvironment() }
    }

    override fun serialize(
        src: LimitedCellEnvironment?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            val jsonObject = JsonObject()
            val gson = gsonLazy.value
            // primaryCell is written unconditionally, whereas the keys below appear only when they
            // hold something.
            jsonObject.add("primaryCell", gson.toJsonTree(primaryCell, Cell::class.java))

            primaryFallbackCell?.let {
                jsonObject.add("fallbackCell", gson.toJsonTree(it, Cell::class.java))
            }

            if (secondaryCellList.isNotEmpty()) {
                jsonObject.add(
                    "secondaryCells",
                    gson.toJsonTree(secondaryCellList, cellListType)
                )
            }

            if (neighbourCellList.isNotEmpty()) {
                jsonObject.add(
                    "neighbourCells",
                    gson.toJsonTree(neighbourCellList, cellListType)
                )
            }

            jsonObject
        }
    }

    private fun JsonObject.toCellEnvironment() = JsonLimitedCellEnvironment(this)

    class JsonLimitedCellEnvironment(json: JsonObject): LimitedCellEnvironment {
         // Gson returns null for a null element, so an absent primaryCell becomes Cell.UnknownCell
         // rather than null.
         override val primaryCell: Cell<CellIdentity, CellData> = (gsonLazy.value
                .fromJson(json.get("primaryCell")?.asJsonObject, Cell::class.java) as Cell<CellIdentity, CellData>?)
             ?: Cell.UnknownCell as Cell<CellIdentity, CellData>

        // Unlike the primary cell, this field has no default, so a missing fallbackCell stays
        // null.
        override val primaryFallbackCell: Cell<CellIdentity, CellData>? = gsonLazy.value
            .fromJson(json.get("fallbackCell")?.asJsonObject, Cell::class.java) as Cell<CellIdentity, CellData>?

        override val secondaryCellList = gsonLazy
            .value?.fromJson<List<Cell<CellIdentity, CellData>>>(json.get("secondaryCells")?.asJsonArray, cellListType)
            ?: listOf()

         // The unchecked cast and the type token assume every stored cell is readable as
         // Cell<CellIdentity, CellData>.
         override val neighbourCellList = gsonLazy.value
             .fromJson<List<Cell<CellIdentity, CellData>>>(json.get("neighbourCells")?.asJsonArray, cellListType)
             ?: listOf()
    }

    companion object {
        /**
         * Keeps the generic element type at runtime so Gson writes and reads each list entry as a
         * Cell.
         */
        private val cellListType: Type = object : TypeToken<List<Cell<CellIdentity, CellData>>>() {}.type
        private val gsonLazy = lazy { GsonFactory.create(listOf(Cell::class.java)) }
    }

}
