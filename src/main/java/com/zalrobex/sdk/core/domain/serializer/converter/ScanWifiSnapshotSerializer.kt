/*
 * Converts a Wi-Fi scan snapshot to and from JSON. serialize flattens the date into timestamp and
 * timezone, then writes the scan list, optional Wi-Fi data and optional location through a private
 * Gson that delegates those types to their own serializers, then adds mobility and count.
 * deserialize hands the object and that same Gson to DeserializedScanWifiSnapshot, which reads the
 * keys back, checking with has() the ones that may be absent.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.Mobility
import com.zalrobex.weplansdk.ScanWifiSnapshotSource
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ScanWifiSnapshotSerializer : ItemSerializer<ScanWifiSnapshotSource> {

    companion object {}

    /**
     * Created lazily per serializer instance. The registered hierarchy adapters cover the nested
     * types; the Expose-only exclusion affects only types Gson would otherwise serialize by
     * reflection.
     */
    private val gson: Gson by lazy {
        GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeHierarchyAdapter(WifiData::class.java, WifiDataSerializer())
            .registerTypeHierarchyAdapter(ScanWifiData::class.java, ScanWifiSerializer())
            .registerTypeHierarchyAdapter(LocationReadable::class.java, LocationSerializer())
            .create()
    }

    /**
     * All fields are read in the constructor. timestamp and timezone are required: for a missing
     * key get returns null and the following asLong or asString call throws.
     */
    internal class DeserializedScanWifiSnapshot(json: JsonObject, gson: Gson) : ScanWifiSnapshotSource {
        override val date = WeplanDate(
            json.get("timestamp").asLong,
            json.get("timezone").asString
        )
        override val wifiData: WifiData? = if (json.has("wifiData")) gson.fromJson<WifiData>(json.getAsJsonObject("wifiData"), WifiData::class.java)
        else null

        override val location =
            if (json.has("location")) gson.fromJson<LocationReadable>(json.getAsJsonObject("location"), LocationReadable::class.java)
            else null

        /**
         * The element type is passed as a TypeToken so that Gson decodes each entry as
         * ScanWifiData through the registered adapter instead of as a generic map.
         */
        override val scanWifiList: List<ScanWifiData> =
                gson.fromJson(json.getAsJsonArray("wifiScanList"), object : TypeToken<List<ScanWifiData>>() {}.type)

        /**
         * An absent mobility key becomes Mobility.UNKNOWN; a present string goes through
         * Mobility.fromValue, which reads back the value that serialize writes.
         */
        override val mobilityStatus = if (json.has("mobilityStatus")) Mobility.fromValue(json.get("mobilityStatus").asString) else Mobility.UNKNOWN
        // Older snapshots have no stored count, so the list size is used instead
        override val totalWifiCount = if (json.has("totalWifiCount")) json.get("totalWifiCount").asInt else scanWifiList.size
        /**
         * Never stored: serialize does not write this field, and every deserialized snapshot
         * reports Unknown.
         */
        override val simConnectionStatus: SimConnectionStatus
            get() = SimConnectionStatus.Unknown
    }

    /**
     * Unlike the other serializers here, this one returns a non-null result. The cast requires a
     * non-null JSON object and throws otherwise.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ScanWifiSnapshotSource {
        return DeserializedScanWifiSnapshot(json as JsonObject, gson)
    }

    override fun serialize(
        src: ScanWifiSnapshotSource?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null source yields an empty object rather than null.
        return JsonObject().apply {
            src?.also {
                // timestamp and timezone both come from the local form of the date, and the
                // constructor reads them back together into one WeplanDate.
                val localDate = it.date.toLocalDate()
                this.addProperty("timestamp", localDate.millis)
                this.addProperty("timezone", localDate.timezone)
                this.add("wifiScanList", gson.toJsonTree(it.scanWifiList, object : TypeToken<List<ScanWifiData>>() {}.type))
                // Optional parts are left out entirely when null, which is the case the has()
                // checks on read expect.
                it.wifiData?.also { wifiData ->
                    this.add("wifiData", gson.toJsonTree(wifiData, WifiData::class.java))
                }
                it.location?.also { location ->
                    this.add("location", gson.toJsonTree(location, LocationReadable::class.java))
                }
                this.addProperty("mobilityStatus", it.mobilityStatus.value)
                this.addProperty("totalWifiCount", it.totalWifiCount)
            }
        }
    }
}
