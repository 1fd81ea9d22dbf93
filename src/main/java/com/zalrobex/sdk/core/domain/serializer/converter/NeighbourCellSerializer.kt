/*
 * Converts a neighbour cell to and from a JSON object holding an integer "type", an "identity"
 * object and an optional "signalStrength" object. The cell type picks the identity and signal
 * classes that the nested objects map to, and a private Gson built from the NR, LTE, WCDMA and GSM
 * neighbour classes handles them; any other type keeps only "type".
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NeighbourIdentity
import com.zalrobex.weplansdk.NeighbourSignal
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

internal class NeighbourCellSerializer: ItemSerializer<NeighbourCell<NeighbourIdentity, NeighbourSignal>> {

    companion object {

        /**
         * listOfNotNull drops any null class, so a cell type whose identity class is not in this
         * list counts as unsupported in both directions.
         */
        private val supportedClasses: List<Class<*>> = listOfNotNull(
            CellType.NR.neighbourClasses.identityClass,
            CellType.NR.neighbourClasses.signalClass,
            CellType.LTE.neighbourClasses.identityClass,
            CellType.LTE.neighbourClasses.signalClass,
            CellType.WCDMA.neighbourClasses.identityClass,
            CellType.WCDMA.neighbourClasses.signalClass,
            CellType.GSM.neighbourClasses.identityClass,
            CellType.GSM.neighbourClasses.signalClass,
        )

        /**
         * Built on first use and shared by every instance through the companion.
         */
        private val gson: Gson by lazy { GsonFactory.create(supportedClasses) }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): NeighbourCell<NeighbourIdentity, NeighbourSignal>? {

        return json?.let {
            val jsonObject = it as JsonObject
            val cellType = CellType.fromValue(jsonObject.get("type").asInt)
            // A bare return inside the inline let leaves deserialize itself, so an unsupported
            // type yields null for the whole cell.
            if (cellType.isSupportedType().not()) return null

            // A missing identity drops the cell, while a missing signal only leaves the signal
            // null.
            val identity = jsonObject
                .get("identity")?.asJsonObject
                ?.let { gson.fromJson(it, cellType.neighbourClasses.identityClass) as NeighbourIdentity } ?: return null
            val signal = jsonObject
                .get("signalStrength")?.asJsonObject
                ?.let { gson.fromJson(it, cellType.neighbourClasses.signalClass) as NeighbourSignal }

            NeighbourCell.create(identity, signal)
        }
    }

    private fun CellType.isSupportedType(): Boolean {
        return supportedClasses.contains(this.neighbourClasses.identityClass)
    }

    override fun serialize(
        src: NeighbourCell<NeighbourIdentity, NeighbourSignal>?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            val jsonObject = JsonObject()
            jsonObject.addProperty("type", it.cellType.value)

            // Unsupported types serialize to just the type, as {"type": n}, which deserialize then
            // turns back into null.
            if (it.cellType.isSupportedType().not()) return@let jsonObject

            // gson serializes against the type returned by classType() instead of the declared
            // NeighbourIdentity.
            jsonObject.add("identity", gson.toJsonTree(it.identity, it.identity.classType()))

            it.signal?.let { signal: NeighbourSignal ->
                jsonObject.add("signalStrength", gson.toJsonTree(signal, signal.classType()))
            }

            return@let jsonObject
        }
    }

}
