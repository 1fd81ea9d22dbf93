/*
 * Serializes a PhoneCallKpi for sync in one of two layouts, chosen by its serialization method.
 * configureKpiSerializer first switches seven fields of the shared EventualDatableKpiSerializer on
 * for AsBatch or off for AsArrayEvents, and that serializer then writes the common fields. AsBatch
 * nests the start dimensions through a Gson that uses PhoneCallEventualDatableInfoSerializer.
 * AsArrayEvents instead flattens the start and end values into keys with Start and End suffixes.
 * Every method then gets the call type, signal averages, per-technology durations and call
 * counters. Both Gson instances and the kpi serializer are companion state shared by all
 * instances.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.weplansdk.CellData2
import com.zalrobex.weplansdk.CellMapper
import com.zalrobex.weplansdk.CellSignal
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.PhoneCallDimensions
import com.zalrobex.weplansdk.PhoneCallKpi
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.WifiData
import com.zalrobex.weplansdk.addDbm
import com.zalrobex.weplansdk.addDuration
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class PhoneCallSyncableSerializer : JsonSerializer<PhoneCallKpi> {

    companion object {
        /**
         * Built with default settings, then reconfigured on each AsBatch or AsArrayEvents call.
         * Other methods reuse whatever configuration the last such call left.
         */
        private val mobilityKpiSerializer = EventualDatableKpiSerializer()

        /**
         * Built lazily on first use. It writes cell data, wifi data and neighbour cell lists.
         */
        private val cellGsonLazy = lazy {
            GsonFactory.get(
                listOf(
                    CellData2::class.java,
                    DeviceSnapshot::class.java,
                    WifiData::class.java,
                    NeighbourCell::class.java
                )
            )
        }

        /**
         * Registered as a type hierarchy adapter, so any PhoneCallDimensions implementation is
         * written by PhoneCallEventualDatableInfoSerializer with all three of its keys enabled.
         */
        private val dimensionsGsonLazy = lazy {
            GsonBuilder()
                .registerTypeHierarchyAdapter(
                    PhoneCallDimensions::class.java,
                    PhoneCallEventualDatableInfoSerializer()
                )
                .create()
        }

        private val dimensionsGson: Gson
            get() = dimensionsGsonLazy.value

        private val cellGson: Gson
            get() = cellGsonLazy.value
    }

    override fun serialize(
        src: PhoneCallKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src == null) return null
        // The base output is cast to a non-null JsonObject, so a null or non-object result throws
        // here rather than returning null.
        val json = configureKpiSerializer(mobilityKpiSerializer, src.serializationMethod)
            .serialize(src, typeOfSrc, context) as JsonObject

        when (src.serializationMethod) {
            // In the batch layout the base serializer has already written the kpi's own cell,
            // location, wifi and other fields. Only the start snapshot, the kpi's volte and voWifi
            // flags and the start time are added here.
            SerializationMethod.AsBatch -> {
                json.add(
                    "dimensionsStart",
                    dimensionsGson.toJsonTree(src.startDimensions, PhoneCallDimensions::class.java)
                )
                json.addProperty("volte", src.volteAvailable)
                json.addProperty("voWifi", src.voWifiAvailable)
                json.addProperty("timestampStart", src.callStartDate.millis)

                // The key is left out, not written as an empty array, when there are no
                // neighbours.
                if (src.neighbouringCells.isNotEmpty()) {
                    json.add(
                        "neighbouringCells",
                        cellGson.toJsonTree(src.neighbouringCells, NeighbourCell.listType.type)
                    )
                }
            }

            SerializationMethod.AsArrayEvents -> {
                // Here "timestamp" is the call start, while timestampEnd below uses the kpi's own
                // date.
                json.addProperty("timestamp", src.callStartDate.millis)

                // CellSignal.from combines the network type id with the coverage id, and the
                // network id it yields is written as networkStart.
                src.startDimensions.let { startDimensions ->
                    json.addProperty(
                        "networkStart",
                        CellSignal.from(
                            startDimensions.serviceState.getNetworkInfo().getNetworkType().getNetworkTypeId(),
                            startDimensions.serviceState.getCoverage().getCoverageId()
                        ).getNetworkId()
                    )
                    json.addProperty("coverageStart", startDimensions.serviceState.getCoverage().getCoverageId())
                    json.addProperty("connectionStart", startDimensions.connection.getConnectionId())

                    // cellDataStart is skipped when there is no primary cell or when the mapper
                    // returns null.
                    startDimensions.cellEnvironment?.primaryCell?.let { cell ->
                        CellMapper.toCellData(cell, startDimensions.location)
                            ?.let {
                                json.add("cellDataStart", cellGson.toJsonTree(it, CellData2::class.java))
                            }
                    }

                    json.addProperty("volteStart", startDimensions.volteAvailable)
                    json.addProperty("voWifiStart", startDimensions.voWifiAvailable)
                    json.addProperty("mobilityStart", startDimensions.mobility.getMobilityName())

                    startDimensions.wifiData?.let {
                        json.add("wifiStart", cellGson.toJsonTree(it, WifiData::class.java))
                    }

                    // An empty neighbour list adds no key, the same as in the batch layout.
                    if (startDimensions.neighbouringCells.isNotEmpty()) {
                        json.add(
                            "neighbouringCellsStart",
                            cellGson.toJsonTree(
                                startDimensions.neighbouringCells,
                                NeighbourCell.listType.type
                            )
                        )
                    }
                }

                // The end values come from the kpi itself and mirror the start block key for key,
                // since the base serializer was told not to write these fields.
                json.addProperty("timestampEnd", src.date.millis)
                json.addProperty(
                    "networkEnd",
                    CellSignal.from(
                        src.serviceState.getNetworkInfo().getNetworkType().getNetworkTypeId(),
                        src.serviceState.getCoverage().getCoverageId()
                    ).getNetworkId()
                )
                json.addProperty("coverageEnd", src.serviceState.getCoverage().getCoverageId())
                json.addProperty("connectionEnd", src.connection.getConnectionId())

                src.cellEnvironment?.primaryCell?.let {
                    CellMapper.toCellData(it, src.location)?.let {
                        json.add("cellDataEnd", cellGson.toJsonTree(it, CellData2::class.java))
                    }
                }

                json.addProperty("volteEnd", src.volteAvailable)
                json.addProperty("voWifiEnd", src.voWifiAvailable)
                json.addProperty("mobilityEnd", src.mobility.getMobilityName())

                src.wifiData?.let {
                    json.add("wifiEnd", cellGson.toJsonTree(it, WifiData::class.java))
                }

                if (src.neighbouringCells.isNotEmpty()) {
                    json.add(
                        "neighbouringCellsEnd",
                        cellGson.toJsonTree(src.neighbouringCells, NeighbourCell.listType.type)
                    )
                }
            }
            else -> {}
        }
        // Everything from here on is written for every serialization method, after the
        // layout-specific keys.
        json.addProperty("type", src.type.getCallTypeId())
        json.addProperty("timezone", src.date.timezone)
        json.addProperty("hasCsfb", src.hasCsFallback())

        // Signal averages and durations go through the addDbm and addDuration helpers, while the
        // counters and times below use addProperty directly.
        json.addDbm("averageDbm", src.averageDbm)
        json.addDbm("averageDbmCdma", src.cdmaAverageDbm)
        json.addDbm("averageDbmGsm", src.gsmAverageDbm)
        json.addDbm("averageDbmWcdma", src.wcdmAverageDbm)
        json.addDbm("averageDbmLte", src.lteAverageDbm)
        json.addDbm("averageDbmNr", src.nrAverageDbm)

        json.addDuration("duration2G", src.get2gDurationInMillis())
        json.addDuration("duration3G", src.get3gDurationInMillis())
        json.addDuration("duration4G", src.get4gDurationInMillis())
        json.addDuration("duration5G", src.get5gDurationInMillis())
        json.addDuration("durationWifi", src.wifiDurationInMillis)
        json.addDuration("durationUnknown", src.unknownDurationInMillis)
        json.addProperty("handoverCount", src.handOverCount)
        json.addProperty("isDualSim", src.isDualSim)
        json.addProperty("csfbTime", src.csfbTimeInMillis)
        json.addProperty("offhookTime", src.offhookTimeInMillis)

        return json
    }

    // Enables or disables the shared kpi serializer's fields for the given serialization method
    private fun configureKpiSerializer(
        serializer: EventualDatableKpiSerializer, method: SerializationMethod
    ): EventualDatableKpiSerializer {
        // AsBatch turns all seven fields on, and AsArrayEvents turns them off because that layout
        // writes its own Start and End fields. Any other method returns early and leaves the
        // previous configuration in place.
        val enabled = when (method) {
            SerializationMethod.AsBatch -> {
                true
            }

            SerializationMethod.AsArrayEvents -> {
                false
            }

            else -> {
                return serializer
            }
        }

        // The companion instance is changed directly. serialize passes that same instance in, so
        // the returned serializer is the one just configured.
        mobilityKpiSerializer.apply {
            setCellEnabled(enabled)
            setServiceStateEnabled(enabled)
            setLocationEnabled(enabled)
            setWifiEnabled(enabled)
            setDataConnectivityEnabled(enabled)
            setProcessStatusEnabled(enabled)
            setMobilityEnabled(enabled)
        }

        return serializer
    }
}
