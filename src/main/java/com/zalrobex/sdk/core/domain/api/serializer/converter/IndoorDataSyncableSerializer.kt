/*
 * Turns an IndoorDataKpi into a JSON object for sync. toJson sets the cell and screen flags of a
 * shared EventualDatableKpiSerializer from the KPI's serialization method and takes its base
 * object. It then adds the indoor fields: cell, network and battery data only for AsArrayEvents.
 * For every method it writes screen usage, ringer mode, sorted and limited Wi-Fi scans wrapped as
 * WifiScanItem, sensor events and, when any exist, neighbouring cells under a key that depends on
 * the method. Nested objects are rendered by a Gson created lazily on first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model.SensorEventInfo
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.weplansdk.BatteryInfo
import com.zalrobex.weplansdk.CellData2
import com.zalrobex.weplansdk.CellMapper
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.IndoorDataKpi
import com.zalrobex.weplansdk.ScreenUsageInfo
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.WifiSortingUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class IndoorDataSyncableSerializer : JsonSerializer<IndoorDataKpi> {

    // #region Local classes

    class WifiScanItem(private val wifiData: ScanWifiData) {
        /**
         * WifiScanItem copies five values from a scan when it is constructed. The channel width is
         * written as its toString text, and the scan timestamp is written under the name
         * elapsedTime.
         */
        @Expose
        @SerializedName("frequency")
        private val frequency: Int = wifiData.frequency

        @Expose
        @SerializedName("centerFrequency")
        private val centerFrequency: Int? = wifiData.centerFrequency

        @Expose
        @SerializedName("rssi")
        private val rssi: Int = wifiData.rssi

        @Expose
        @SerializedName("channelWidth")
        private val channelWidht: String = wifiData.channelWidth.toString()

        @Expose
        @SerializedName("elapsedTime")
        private val elapsedTime: Long = wifiData.timestamp
    }

    // #endregion

    override fun serialize(
        src: IndoorDataKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? = toJson(src, typeOfSrc, context)

    /**
     * Only the cell and screen flags are set here, unlike the throughput serializer, so the
     * location flag keeps whatever the shared instance last had. For Unknown, nothing changes.
     */
    private fun applySerializationMethod(serializer: EventualDatableKpiSerializer, serializationMethod: SerializationMethod): EventualDatableKpiSerializer {
        when (serializationMethod) {
            SerializationMethod.AsArrayEvents -> {
                serializer.setCellEnabled(false)
                serializer.setScreenEnabled(false)
            }
            SerializationMethod.AsBatch -> {
                serializer.setCellEnabled(true)
                serializer.setScreenEnabled(true)
            }
            else -> Unit
        }

        return serializer
    }

    /**
     * A null KPI, or a null base object, yields null; the cast expects a JsonObject.
     */
    private fun toJson(kpi: IndoorDataKpi?, type: Type?, context: JsonSerializationContext?) =
        kpi?.let { kpiNotNull ->
            (applySerializationMethod(defaultSerializer, kpiNotNull.serializationMethod).serialize(kpiNotNull, type, context) as JsonObject?)?.apply {
                when (kpiNotNull.serializationMethod) {
                    SerializationMethod.AsArrayEvents -> {
                        // cellData is written only if the cell environment, its primary cell and
                        // the mapped CellData2 are all non-null.
                        kpiNotNull.cellEnvironment?.primaryCell?.let { cell ->
                            CellMapper.map(cellData = cell, locationReadable = kpiNotNull.location)?.also { cellData ->
                                add("cellData", gson.toJsonTree(cellData, CellData2::class.java))
                            }
                        }

                        addProperty("networkType", kpiNotNull.network.value)
                        addProperty("coverageType", kpiNotNull.network.coverage.value)
                        add("batteryInfo", gson.toJsonTree(kpiNotNull.batteryInfo, BatteryInfo::class.java))
                    }
                    else -> Unit // Do Nothing
                }

                // Every serialization method writes the fields from here on.
                add("screenUsageInfo", gson.toJsonTree(kpiNotNull.screenUsageInfo, ScreenUsageInfo::class.java))
                addProperty("ringerMode", kpiNotNull.ringerMode.label)
                // The scans are sorted and limited before wrapping, so the payload holds
                // WifiScanItem objects rather than raw ScanWifiData.
                add("scanWifiList", (kpiNotNull.scanWifiList.sortAndLimitScanWifi().map { WifiScanItem(it) }).run { gson.toJsonTree(this, object: TypeToken<List<WifiScanItem>>(){}.type) })
                // The sensor list comes from currentSensorStatus, and the TypeToken gives Gson the
                // element type that erasure would hide.
                add("sensorEventList", gson.toJsonTree(kpiNotNull.currentSensorStatus, object : TypeToken<List<SensorEventInfo>>() {}.type))

                // Neighbours are left out when the list is empty; getNeighbourKey picks the key
                // from the serialization method.
                kpiNotNull.neighbouringCells.also {
                    if (it.isNotEmpty()) {
                        add(kpiNotNull.serializationMethod.getNeighbourKey(), gson.toJsonTree(it, NeighbourCell.listType.type))
                    }
                }
            }
        }

    // Sorts the scans by timestamp and keeps at most the given number
    private fun List<ScanWifiData>.sortAndLimitScanWifi(limit: Int = 50): List<ScanWifiData> {
        // Sorts ascending by timestamp, so the oldest scans come first. Because sortedWith is
        // stable, scans with equal timestamps keep their input order. WifiSortingUtils.limit is
        // then applied to the sorted list.
        return sortedWith(Comparator { wifi1: ScanWifiData, wifi2: ScanWifiData ->
            wifi1.timestamp.compareTo(wifi2.timestamp)
        }).run {
            WifiSortingUtils.limit(this, limit)
        }
    }

    /**
     * AsBatch maps to neighbouringCells, while AsArrayEvents and Unknown both map to
     * secondaryCells. With no else branch, a new SerializationMethod value will not compile until
     * it is mapped here.
     */
    private fun SerializationMethod.getNeighbourKey(): String {
        return when(this) {
            SerializationMethod.AsArrayEvents -> {
                "secondaryCells"
            }
            SerializationMethod.Unknown -> {
                "secondaryCells"
            }
            SerializationMethod.AsBatch -> {
                "neighbouringCells"
            }
        }
    }

    companion object {

        // Shared by all instances; its flags are switched per serialization method
        private val defaultSerializer: EventualDatableKpiSerializer = EventualDatableKpiSerializer()

        /**
         * Created the first time gson is read, then shared by every call.
         */
        private val gsonLazy = lazy {
            GsonFactory.create(
                listOf(
                    CellData2::class.java,
                    ScreenUsageInfo::class.java,
                    BatteryInfo::class.java,
                    SensorEventInfo::class.java,
                    NeighbourCell::class.java
                )
            )
        }

        private val gson: Gson get() = gsonLazy.value

    }

}
