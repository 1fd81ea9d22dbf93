/*
 * Turns a GlobalThroughputKpi into a JSON object for sync. serialize hands off to toJson, which
 * first sets the cell, location and screen flags on one shared EventualDatableKpiSerializer to
 * match the KPI's serialization method. That serializer then builds the base object, and toJson
 * appends the throughput fields to it. Nested objects become trees through a Gson that is created
 * lazily on first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.CellData2
import com.zalrobex.weplansdk.CellMapper
import com.zalrobex.weplansdk.GlobalThroughputKpi
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkSettings
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.ThroughputSessionStats
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class GlobalThroughputSyncableSerializer
    : JsonSerializer<GlobalThroughputKpi> {

    override fun serialize(
        src: GlobalThroughputKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = toJson(src, typeOfSrc, context)

    // Mutates and returns the shared serializer it is given, so the flags carry over into later
    // calls. For any method other than AsArrayEvents and AsBatch, the flags keep whatever the
    // previous call set.
    private fun applySerializationMethod(serializer: EventualDatableKpiSerializer, serializationMethod: SerializationMethod): EventualDatableKpiSerializer {
        when (serializationMethod) {
            // Array events get their own cellData, networkType and coverageType in toJson, so the
            // base serializer's cell, location and screen flags are switched off here.
            SerializationMethod.AsArrayEvents -> {
                serializer.setCellEnabled(false)
                serializer.setLocationEnabled(false)
                serializer.setScreenEnabled(false)
            }
            SerializationMethod.AsBatch -> {
                serializer.setCellEnabled(true)
                serializer.setLocationEnabled(true)
                serializer.setScreenEnabled(true)
            }
            else -> Unit
        }

        return serializer
    }

    // A null KPI, or a null base result, yields null; a base result that is not a JsonObject makes
    // the cast throw. The flags must be set before serialize runs, because serialize uses the same
    // shared instance.
    private fun toJson(kpi: GlobalThroughputKpi?, type: Type?, context: JsonSerializationContext?) =
        kpi?.let { kpiNotNull ->
            (applySerializationMethod(defaultSerializer, kpiNotNull.serializationMethod).serialize(kpiNotNull, type, context) as JsonObject?)?.apply {
                when (kpiNotNull.serializationMethod) {
                    SerializationMethod.AsArrayEvents -> {
                        // cellData is added only when cellSdk is present; CellMapper.map receives
                        // both the cell and the KPI's location.
                        kpiNotNull.cellSdk?.also { cellSdk ->
                            add("cellData", gson.toJsonTree(CellMapper.map(cellData = cellSdk, locationReadable = kpiNotNull.location), CellData2::class.java))
                        }

                        addProperty("networkType", kpiNotNull.network.value)
                        addProperty("coverageType", kpiNotNull.network.coverage.value)
                    }
                    else -> Unit // Do Nothing
                }

                // Every field from here on is written for every serialization method.
                add("settings", gson.toJsonTree(kpiNotNull.settings, NetworkSettings::class.java))
                addProperty("bytes", kpiNotNull.bytes)
                addProperty("duration", kpiNotNull.durationInMillis)
                addProperty("type", kpiNotNull.type.label)
                kpiNotNull.sessionStats?.also { sessionStats ->
                    add("sessionStats", gson.toJsonTree(sessionStats, ThroughputSessionStats::class.java))
                }
                addProperty("foregroundApp", kpiNotNull.foregroundPackageName)

                // An empty histogram is left out entirely rather than written as an empty array.
                if (kpiNotNull.bytesHistogram.isNotEmpty()) {
                    add("bytesHistogram", gson.toJsonTree(kpiNotNull.bytesHistogram, longListType))
                }
            }
        }

    companion object {
        /**
         * The TypeToken keeps the List<Long> element type, which erasure would otherwise hide from
         * Gson.
         */
        private val longListType: Type = object : TypeToken<List<Long>>() {}.type

        // Shared by all instances; its flags are switched per serialization method
        private val defaultSerializer = EventualDatableKpiSerializer()

        private val gson: Gson
            get() = gsonLazy.value

        /**
         * Built on the first access through gson, then reused by every later call.
         */
        private val gsonLazy = lazy {
            GsonFactory.create(
                listOf(
                    CellData2::class.java,
                    NetworkSettings::class.java,
                    ThroughputSessionStats::class.java,
                )
            )
        }
    }
}
