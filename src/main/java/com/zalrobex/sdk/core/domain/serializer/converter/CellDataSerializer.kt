/*
 * Converts a cell reading that may carry a user location to and from a Gson JSON object. The cell
 * part goes through a shared CellSerializer. The location becomes a nested userLocation object,
 * written by a separate Gson instance built for LocationReadable. Both helpers are created on
 * first use in the companion object and shared by every instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LocatedCellData
import com.zalrobex.weplansdk.createLocatedCellData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class CellDataSerializer  : ItemSerializer<LocatedCellData> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LocatedCellData? {
        // A null element gives a null result, while any element that is not an object makes this
        // cast throw ClassCastException.
        val cellJson = (json as JsonObject?)
        return cellJson?.let {
            // If CellSerializer returns null, the whole result is null and userLocation is never
            // read.
            val cell = cellSerializerLazy.value.deserialize(cellJson, typeOfT, context)

            cell?.run {
                val locationJson = cellJson.get("userLocation")?.asJsonObject
                val userLocation = locationJson?.let {
                    gsonLazy.value.fromJson(it, LocationReadable::class.java)
                }
                createLocatedCellData(cell, userLocation)
            }
        }
    }

    override fun serialize(
        src: LocatedCellData?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.run {
            val jsonObject: JsonObject = cellSerializerLazy
                .value.serialize(info, typeOfSrc, context)
                    as JsonObject
            // cellId and userLocation are written only when a location is present; without one,
            // the output is exactly the object CellSerializer produced for info.
            userLocation?.let {
                jsonObject.addProperty("cellId", cellId)
                    .run {
                        jsonObject.add("userLocation", gsonLazy.value.toJsonTree(it, LocationReadable::class.java))
                    }
            }

            jsonObject
        }
    }

    companion object {
        private val cellSerializerLazy = lazy { CellSerializer() }
        private val gsonLazy = lazy { GsonFactory.create(listOf(LocationReadable::class.java)) }
    }

}
