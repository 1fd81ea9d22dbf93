/*
 * Turns a LocationCellKpi into a JSON object for sync. toJson takes the base object from this
 * class's own EventualDatableKpiSerializer, whose flags are never changed here. It then adds
 * whether the cell identity is real time, the latest carrier cell when one exists, and the current
 * secondary cells when that list is not empty. Cells are rendered through a Gson created lazily on
 * first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LocationCellKpi
import com.zalrobex.weplansdk.SerializationMethod
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class LocationCellSyncableSerializer
    : JsonSerializer<LocationCellKpi> {

    override fun serialize(
        src: LocationCellKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = toJson(src, typeOfSrc, context)

    // AsBatch writes the list as neighbouringCells; AsArrayEvents and Unknown write it as
    // secondaryCells, matching IndoorDataSyncableSerializer.
    private fun SerializationMethod.getNeighbourKey(): String {
        return when(this) {
            SerializationMethod.AsBatch -> {
                "neighbouringCells"
            }
            SerializationMethod.AsArrayEvents, SerializationMethod.Unknown -> {
                "secondaryCells"
            }
        }
    }

    // A null KPI, or a null base object, yields null; unlike the other two event serializers, no
    // serialization method is applied first.
    private fun toJson(kpi: LocationCellKpi?, type: Type?, context: JsonSerializationContext?) =
        kpi?.let { kpiNotNull ->
            (defaultSerializer.serialize(kpiNotNull, type, context) as JsonObject?)?.apply {
                addProperty("verifiedCell", kpiNotNull.isRealTimeCellIdentity())
                kpiNotNull.getLatestCarrierCell()?.also { cell ->
                    add("latestCarrierCellData", gson.toJsonTree(cell, Cell::class.java))
                }
                kpiNotNull.currentSecondaryCells.also { secondaryCells ->
                    if (secondaryCells.isNotEmpty()) {
                        // An empty secondary list adds no key at all.
                        add(kpiNotNull.serializationMethod.getNeighbourKey(), gson.toJsonTree(secondaryCells, NeighbourCell.listType.type))
                    }
                }
            }
        }

    // #region companion object

    companion object {
        /**
         * This companion has its own instance, so flags set by the other serializers on their
         * shared instances do not reach it.
         */
        private val defaultSerializer: EventualDatableKpiSerializer = EventualDatableKpiSerializer()

        private val gsonLazy = lazy {
            GsonFactory.create(
                listOf(
                    Cell::class.java,
                    NeighbourCell::class.java
                )
            )
        }

        /**
         * The first read creates the Gson; later reads reuse it.
         */
        private val gson: Gson get() = gsonLazy.value

    }

    // #endregion

}
