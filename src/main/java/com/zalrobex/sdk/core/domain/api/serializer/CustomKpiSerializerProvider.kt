/*
 * Maps each KPI metadata value to a ready-made TypedSerializer that pairs a KPI class with its
 * Gson JsonSerializer. Every serializer is created once, when the object is initialised, and each
 * call returns the same instance. getSerializer chooses one in a when expression and casts it to
 * the caller's DATA type. The cast is unchecked, so each branch must return the serializer for the
 * KPI class that its metadata describes. AnyMetadata is matched by type and gets a serializer that
 * returns null for every input.
 */
package com.zalrobex.sdk.core.domain.api.serializer

import com.zalrobex.sdk.core.domain.api.serializer.converter.CellDataSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.GlobalThroughputSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.IndoorDataSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.LocationCellSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.LocationGroupSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.NetworkPingInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.PhoneCallSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.ScanWifiSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.SpeedTestInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.VideoInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.api.serializer.converter.WebInfoSyncableSerializer
import com.zalrobex.weplansdk.CellDataKpi
import com.zalrobex.weplansdk.GlobalThroughputKpi
import com.zalrobex.weplansdk.IndoorDataKpi
import com.zalrobex.weplansdk.Kpi
import com.zalrobex.weplansdk.KpiMetadata
import com.zalrobex.weplansdk.LocationCellKpi
import com.zalrobex.weplansdk.LocationGroupKpi
import com.zalrobex.weplansdk.NetworkPingKpi
import com.zalrobex.weplansdk.PhoneCallKpi
import com.zalrobex.weplansdk.ScanWifiKpi
import com.zalrobex.weplansdk.SerializerProvider2
import com.zalrobex.weplansdk.SpeedTestKpi
import com.zalrobex.weplansdk.TypedSerializer
import com.zalrobex.weplansdk.VideoInfoKpi
import com.zalrobex.weplansdk.WebInfoKpi
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal object CustomKpiSerializerProvider : SerializerProvider2 {

    /**
     * There is one serializer per KPI type, and each lives as long as this object. The converter
     * instances are shared by every caller of getSerializer.
     */
    private val cellDataSerializer =
        TypedSerializer<CellDataKpi, CellDataSyncableSerializer>(CellDataKpi::class.java, CellDataSyncableSerializer())
    private val globalThroughputSerializer =
        TypedSerializer<GlobalThroughputKpi, GlobalThroughputSyncableSerializer>(
            GlobalThroughputKpi::class.java,
            GlobalThroughputSyncableSerializer()
        )
    private val indoorDataSerializer =
        TypedSerializer<IndoorDataKpi, IndoorDataSyncableSerializer>(
            IndoorDataKpi::class.java,
            IndoorDataSyncableSerializer()
        )
    private val locationGroupSerializer =
        TypedSerializer<LocationGroupKpi, LocationGroupSyncableSerializer>(
            LocationGroupKpi::class.java,
            LocationGroupSyncableSerializer()
        )
    private val locationCellSerializer =
        TypedSerializer<LocationCellKpi, LocationCellSyncableSerializer>(
            LocationCellKpi::class.java,
            LocationCellSyncableSerializer()
        )
    private val phoneCallSerializer =
        TypedSerializer<PhoneCallKpi, PhoneCallSyncableSerializer>(
            PhoneCallKpi::class.java,
            PhoneCallSyncableSerializer()
        )
    private val networkPingSerializer =
        TypedSerializer<NetworkPingKpi, NetworkPingInfoSyncableSerializer>(
            NetworkPingKpi::class.java,
            NetworkPingInfoSyncableSerializer()
        )
    private val scanWifiSerializer =
        TypedSerializer<ScanWifiKpi, ScanWifiSyncableSerializer>(
            ScanWifiKpi::class.java,
            ScanWifiSyncableSerializer()
        )
    private val videoInfoSerializer =
        TypedSerializer<VideoInfoKpi, VideoInfoSyncableSerializer>(
            VideoInfoKpi::class.java,
            VideoInfoSyncableSerializer()
        )
    private val webInfoSerializer =
        TypedSerializer<WebInfoKpi, WebInfoSyncableSerializer>(
            WebInfoKpi::class.java,
            WebInfoSyncableSerializer()
        )
    private val speedTestSerializer =
        TypedSerializer<SpeedTestKpi, SpeedTestInfoSyncableSerializer>(
            SpeedTestKpi::class.java,
            SpeedTestInfoSyncableSerializer()
        )
    /**
     * Fallback for AnyMetadata: serialize ignores its arguments and returns null for any Kpi.
     */
    private val serializerAny =
        TypedSerializer<Kpi, JsonSerializer<Kpi>>(Kpi::class.java, object : JsonSerializer<Kpi> {
            override fun serialize(
                src: Kpi?,
                typeOfSrc: Type?,
                context: JsonSerializationContext?
            ): JsonElement? {
                return null
            }
        })

    /**
     * The caller gets a serializer typed to the metadata's DATA parameter, which lets it serialize
     * that KPI class without casting.
     */
    override fun <DATA : Kpi> getSerializer(kpiMetadata: KpiMetadata<*, DATA>): TypedSerializer<DATA, JsonSerializer<*>> {
        // The when has no else branch and is used as an expression, so the compiler requires every
        // KpiMetadata case to be covered. Adding a new case means adding a branch here.
        val serializer: TypedSerializer<*, *> = when(kpiMetadata) {
            // The named branches compare against single metadata objects by equality. AnyMetadata
            // below is checked with is, so any instance of it matches.
            KpiMetadata.CellDataMetadata -> {
                cellDataSerializer
            }
            KpiMetadata.GlobalThroughputMetadata -> {
                globalThroughputSerializer
            }
            KpiMetadata.IndoorDataMetadata -> {
                indoorDataSerializer
            }
            KpiMetadata.LocationGroupMetadata -> {
                locationGroupSerializer
            }
            KpiMetadata.LocationCellMetadata -> {
                locationCellSerializer
            }
            KpiMetadata.PhoneCallMetadata -> {
                phoneCallSerializer
            }
            KpiMetadata.NetworkPingMetadata -> {
                networkPingSerializer
            }
            KpiMetadata.ScanWifiMetadata -> {
                scanWifiSerializer
            }
            KpiMetadata.VideoInfoMetadata -> {
                videoInfoSerializer
            }
            KpiMetadata.WebInfoMetadata -> {
                webInfoSerializer
            }
            KpiMetadata.SpeedTestMetadata -> {
                speedTestSerializer
            }
            is KpiMetadata.AnyMetadata -> {
                serializerAny
            }
        }

        // Because of type erasure this cast is not checked at runtime. A branch that returns the
        // serializer for the wrong KPI fails only later, when the serializer is used.
        @Suppress("UNCHECKED_CAST")
        return serializer as TypedSerializer<DATA, JsonSerializer<*>>
    }
}
