/*
 * Gives the JSON converter for each SDK model type, so the JSON layer can write and read every
 * model by its declared class. The table pairs each class with a factory lambda, and getSerializer
 * runs that factory on every lookup, so each caller gets its own converter and no converter is
 * shared. Nested model parts, such as the ping packet, latency and jitter, or the data
 * connectivity capabilities and link properties, have entries of their own, so their JSON form is
 * set apart from the parent's. Settings models and measured results sit in the same table and are
 * looked up the same way.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.cell.model.neighbour.NeighbourCell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model.SensorEventInfo
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadStreamStats
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ProfileLocationSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.WifiDataSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.*

/** The SDK converter for each model class. */
object SerializerProvider {

    // Built once, when the object is first used. Keys are the declared model types rather than
    // their implementations, and matching is by exact class, so an entry must name the same Class
    // that the JSON layer asks for. mapOf keeps the last pair for a repeated key, so listing a
    // class twice silently drops the earlier converter. Adding a model means adding one pair here;
    // a model with no pair gets no converter from getSerializer. The lambdas capture nothing, so
    // building a converter needs nothing beyond its own constructor.
    private val serializers: Map<Class<*>, () -> ItemSerializer<*>> = mapOf(
        SpeedTestPingStats.Ping.Packet::class.java to { PingPacketSerializer() },
        SpeedTestPingStats.Ping.Latency::class.java to { PingRttSerializer() },
        SpeedTestPingStats.Ping.Jitter::class.java to { PingJitterSerializer() },
        SpeedTestPingStats.Record::class.java to { PingRecordSerializer() },
        PingResult::class.java to { SpeedTestPingResultSerializer() },
        TestPoint::class.java to { TestPointSerializer() },
        RssiRangeDefaults::class.java to { CellDataSettingsSerializer() },
        GsmCellIdentity::class.java to { GsmCellIdentitySerializer() },
        WcdmaCellIdentity::class.java to { WcdmaCellIdentitySerializer() },
        LteCellIdentity::class.java to { LteCellIdentitySerializer() },
        CdmaCellIdentity::class.java to { CdmaCellIdentitySerializer() },
        LteCellSignalStrength::class.java to { LteCellSignalStrengthSerializer() },
        GsmCellSignal::class.java to { GsmCellSignalStrengthSerializer() },
        WcdmaCellSignalStrength::class.java to { WcdmaCellSignalStrengthSerializer() },
        CdmaSignalStrength::class.java to { CdmaCellSignalStrengthSerializer() },
        NrCellSignal::class.java to { NrCellSignalStrengthSerializer() },
        NrCellIdentity::class.java to { NrCellIdentitySerializer() },
        CellConnectionInfo::class.java to { CellConnectionInfoSerializer() },
        Cell::class.java to { CellSerializer() },
        LimitedCellEnvironment::class.java to { CellEnvironmentSerializer() },
        LocationReadable::class.java to { LocationSerializer() },
        LocatedCellData::class.java to { CellDataSerializer() },
        NeighbourCell::class.java to { NeighbourCellSerializer() },
        GsmNeighbourIdentity::class.java to { NeighbourGsmCellIdentitySerializer() },
        GsmNeighbourSignal::class.java to { NeighbourGsmCellSignalSerializer() },
        WcdmaNeighbourIdentity::class.java to { NeighbourWcdmaCellIdentitySerializer() },
        WcdmaNeighbourSignal::class.java to { NeighbourWcdmaCellSignalSerializer() },
        LteNeighbourIdentity::class.java to { NeighbourLteCellIdentitySerializer() },
        LteNeighbourSignal::class.java to { NeighbourLteCellSignalSerializer() },
        NrNeighbourIdentity::class.java to { NeighbourNrCellIdentitySerializer() },
        NrNeighbourSignal::class.java to { NeighbourNrCellSignalSerializer() },
        SimConnectionStatus::class.java to { SimConnectionStatusSerializer() },
        ProfileThroughputSettingsSource::class.java to { ProfileThroughputSettingsSerializer() },
        WebAnalysis::class.java to { WebAnalysisSerializer() },
        VideoAnalysis::class.java to { VideoAnalysisSerializer() },
        KpiConfig::class.java to { SpeedTestKpiSettingsSerializer() },
        IndoorKpi::class.java to { IndoorKpiSettingsSerializer() },
        TriggerConfig::class.java to { TriggerSettingsSerializer() },
        DeviceIdleState::class.java to { DeviceIdleStateSerializer() },
        BaseThroughput::class.java to { BaseThroughputSerializer() },
        StreamError::class.java to { SpeedTestStreamErrorSerializer() },
        StreamStats::class.java to { SpeedTestStreamStatsSerializer() },
        StreamResult::class.java to { SpeedTestStreamResultSerializer() },
        DownloadStreamStats::class.java to { DownloadStreamStatSerializer() },
        UploadStreamStats::class.java to { UploadStreamStatSerializer() },
        StorageInfo::class.java to { StorageStatusSerializer() },
        DataInfoSettings::class.java to { DataInfoSettingsSerializer() },
        TemporalIdConfig::class.java to { TemporalIdSettingsSerializer() },
        KpiGenPolicy::class.java to { KpiGenPolicySerializer() },
        MemoryInfo::class.java to { MemoryStatusSerializer() },
        KpiEndpoint::class.java to { KpiEndpointSerializer() },
        NrInfo::class.java to { NrInfoSerializer() },
        ScanWifiSettingsSource::class.java to { ScanWifiSettingsSerializer() },
        CpuCore::class.java to { CpuCoreSerializer() },
        VideoInfo::class.java to { VideoInfoSerializer() },
        LocationCellSettings::class.java to { LocationCellSettingsSerializer() },
        ThroughputSessionStats::class.java to { ThroughputSessionStatsSerializer() },
        SensorAcquisitionSettings::class.java to { SensorAcquisitionSettingsSerializer() },
        PingSettings::class.java to { PingSettingsSerializer() },
        MobilityIntervalSettings::class.java to { MobilityIntervalSettingsSerializer() },
        WebAnalysisSettings::class.java to { WebAnalysisSettingsSerializer() },
        AlarmSettings::class.java to { AlarmSettingsSerializer() },
        KpiSyncPolicy::class.java to { KpiSyncPolicySerializer() },
        PowerInfo::class.java to { PowerInfoSerializer() },
        ThroughputSamplingConfig::class.java to { ThroughputSamplingSerializer() },
        WifiProviderSettings::class.java to { WifiProviderSettingsSerializer() },
        ScreenUsageInfo::class.java to { ScreenUsageInfoSerializer() },
        ProcessStatusInfo::class.java to { ProcessStatusInfoSerializer() },
        CpuInfo::class.java to { CpuStatusSerializer() },
        WebSettings::class.java to { WebSettingsSerializer() },
        VideoSettings::class.java to { VideoSettingsSerializer() },
        SpeedTestSetting::class.java to { SpeedTestSettingSerializer() },
        WindowSettings::class.java to { SensorListWindowSettingsSerializer() },
        SensorInfo::class.java to { SensorInfoSerializer() },
        SensorEventInfo::class.java to { SensorEventInfoSerializer() },
        SingleSensorEvent::class.java to { SingleSensorEventSerializer() },
        DataConnectivityInfo.Capabilities::class.java to { DataConnectivityCapabilitiesSerializer() },
        DataConnectivityInfo.LinkProperties::class.java to { DataConnectivityLinkPropertiesSerializer() },
        DataConnectivityInfo::class.java to { DataConnectivityInfoSerializer() },
        WeplanLocationSettings::class.java to { ProfileLocationSettingsSerializer.ProfileLocationSerializer() },
        LocationProfile.Settings::class.java to { ProfileLocationSettingsSerializer() },
        WifiData::class.java to { WifiDataSerializer() },
        DeviceSnapshot::class.java to { DeviceSnapshotSerializer() },
        ServiceState2::class.java to { ServiceStateSnapshotSerializer() },
        SpeedTestConfig::class.java to { SpeedTestConfigSerializer() }
    )

    // Finds the factory by exact class and invokes it, or returns null when the class has no pair.
    // No supertype search is done: asking with SensorInfo::class.java gives a fresh
    // SensorInfoSerializer, but asking with the class of an object that implements SensorInfo
    // gives null. Because the factory runs on every call, two lookups of the same class return two
    // separate converter instances. The star-projected result leaves the caller to cast the
    // converter to the item type it expects.
    fun getSerializer(clazz: Class<*>): ItemSerializer<*>? = serializers[clazz]?.invoke()
}
