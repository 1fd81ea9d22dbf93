/*
 * Turns a Wi-Fi scan KPI into the JSON object sent for sync. DatableKpiSerializer writes the
 * shared fields first. This class then adds the scan list, the optional connected Wi-Fi data and
 * location, the mobility code and the total Wi-Fi count. Nested values go through a private Gson
 * that writes only @Expose fields and sends each registered type to its own converter.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ScanWifiSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WifiDataSerializer
import com.zalrobex.weplansdk.ScanWifiKpi
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class ScanWifiSyncableSerializer : JsonSerializer<ScanWifiKpi> {

    companion object {
        private val datableKpiSerializer = DatableKpiSerializer()

        /**
         * Built once, on first use, and shared by every instance. registerTypeHierarchyAdapter
         * makes subclasses of each registered type use the same converter.
         */
        private val gson: Gson by lazy {
            GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeHierarchyAdapter(WifiData::class.java, WifiDataSerializer())
                .registerTypeHierarchyAdapter(ScanWifiData::class.java, ScanWifiSerializer())
                .registerTypeHierarchyAdapter(LocationReadable::class.java, LocationSerializer())
                .create()
        }
    }

    fun serializeScanWifi(scanWifi: ScanWifiKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? =
        scanWifi?.let {
            (datableKpiSerializer.toJsonObject(scanWifi, type, ctx) as JsonObject)
                .apply {
                    // The anonymous TypeToken keeps the List<ScanWifiData> element type, which
                    // erasure would otherwise drop, so each entry goes through ScanWifiSerializer.
                    add("wifiScanList", gson.toJsonTree(it.getScanWifiList(), object : TypeToken<List<ScanWifiData>>() {}.type))
                    // wifiData and location are optional. When either is null, its key is left out
                    // of the object rather than written as JSON null.
                    it.getWifiData()?.run { add("wifiData", gson.toJsonTree(this, WifiData::class.java)) }
                    it.getLocation()?.also { location ->
                        add("location", gson.toJsonTree(location, LocationReadable::class.java))
                    }
                    addProperty("mobilityStatus", it.getMobilityStatus().code)
                    addProperty("totalWifiCount", it.getTotalWifiCount())
                }
        }

    override fun serialize(src: ScanWifiKpi?, type: Type?, ctx: JsonSerializationContext?): JsonElement? = serializeScanWifi(src, type, ctx)
}
