/*
 * Turns a NetworkPingKpi into a JSON object for sync. serialize first reconfigures the companion's
 * EventualDatableKpiSerializer for the kpi's serialization method and lets it write the common
 * fields. It then adds the ping statistics for every method, and for AsArrayEvents alone it adds
 * the primary cell data and the network and coverage ids. The kpi serializer and the lazily built
 * Gson live in the companion and are shared by every instance, so each call's configuration
 * carries over to later calls.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.CellData2
import com.zalrobex.weplansdk.CellMapper
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkPingKpi
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.SpeedTestPingStats
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class NetworkPingInfoSyncableSerializer: JsonSerializer<NetworkPingKpi> {

    companion object {

        /**
         * Starts with cell and data connectivity off and the mobility key "mobilityStatus".
         * configureKpiSerializer overwrites the cell, location and mobility key settings for
         * AsBatch and AsArrayEvents, so these starting values last only until the first call with
         * one of those methods.
         */
        private val mobilityKpiSerializer = EventualDatableKpiSerializer(
            mobilityKey = "mobilityStatus",
            cellEnabled = false,
            dataConnectivityEnabled = false
        )
        /**
         * Built on the first serialize call and then reused, with the three classes this
         * serializer writes through it.
         */
        private val gsonLazy = lazy {
            GsonFactory.get(
                listOf(
                    SpeedTestPingStats::class.java,
                    CellData2::class.java,
                    WifiData::class.java
                )
            )
        }
        private val gson: Gson
            get() = gsonLazy.value
    }

    override fun serialize(
        src: NetworkPingKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) return null

        // A null result from the base serializer yields null instead of a partial object, while a
        // non-null result that is not a JsonObject throws at the cast.
        val json = configureKpiSerializer(mobilityKpiSerializer, src.serializationMethod)
            .serialize(src, typeOfSrc, context) as JsonObject? ?: return null

        // Ping statistics are written for every serialization method.
        json.add("pingInfo", gson.toJsonTree(src.pingInfo, SpeedTestPingStats::class.java))

        when (src.serializationMethod) {
            SerializationMethod.AsArrayEvents -> {
                // cellData is written only when the environment has a primary cell.
                src.cellEnvironment?.primaryCell?.let {
                    val cellData = CellMapper.toCellData(it, src.location)
                    json.add("cellData", gson.toJsonTree(cellData, CellData2::class.java))
                }
                json.addProperty("networkType", src.network.getNetworkId())
                json.addProperty("coverageType", src.network.getCoverage().getCoverageId())
            }
            else -> {}
        }

        return json
    }

    // Adjusts the shared kpi serializer to the given serialization method
    private fun configureKpiSerializer(serializer: EventualDatableKpiSerializer, method: SerializationMethod): EventualDatableKpiSerializer {
        // For AsBatch the base serializer writes cell and location itself under the "mobility"
        // key. For AsArrayEvents those are off and the key is "mobilityStatus", because serialize
        // then writes its own cellData. Any other method leaves whatever the previous call set.
        when (method) {
            SerializationMethod.AsBatch -> {
                mobilityKpiSerializer.apply {
                    setCellEnabled(true)
                    setMobilityKey("mobility")
                    setLocationEnabled(true)
                }
            }
            SerializationMethod.AsArrayEvents -> {
                mobilityKpiSerializer.apply {
                    setCellEnabled(false)
                    setMobilityKey("mobilityStatus")
                    setLocationEnabled(false)
                }
            }
            else -> {}
        }

        return serializer

    }

}
