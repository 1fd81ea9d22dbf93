/*
 * Stores one speed test record as a row of the speedtest table and reads it back as a
 * SpeedTestKpi. setCustomData flattens the incoming syncable info into columns, writing the
 * config, test point and each speed test result as JSON text and the origin as its integer code.
 * The getters reverse that on every read, parsing the JSON again each time and falling back to
 * defaults where a column is null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.SpeedTest
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestKpi
import com.zalrobex.weplansdk.SpeedTestPingStats
import com.zalrobex.weplansdk.SpeedTestSyncableInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "speedtest")
class SpeedTestEntity: EventSyncableEntity<SpeedTestSyncableInfo>(), SpeedTestKpi {

    @DatabaseField(columnName = Field.CONFIG)
    private var configRaw: String? = null

    @DatabaseField(columnName = Field.PING)
    private var pingRaw: String? = null

    @DatabaseField(columnName = Field.PING_ICMP)
    private var pingIcmp: String? = null

    @DatabaseField(columnName = Field.DOWNLOAD)
    private var downloadRaw: String? = null

    @DatabaseField(columnName = Field.UPLOAD)
    private var uploadRaw: String? = null

    @DatabaseField(columnName = Field.SERVER)
    private var serverRaw: String? = null

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestIdRaw: String = ""

    /**
     * Holds the KpiOrigin code; a row never filled by setCustomData keeps Unknown.code and reads
     * back as KpiOrigin.Unknown through KpiOrigin.from.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var originRaw: Int = KpiOrigin.Unknown.code

    override val id: Int get() = rowId

    /**
     * Results missing from the test stay null here, so a test with a download but no upload leaves
     * the upload column null, and speedTest.uploadResult later returns null again instead of a
     * default value.
     */
    override fun setCustomData(syncableInfo: SpeedTestSyncableInfo) {
        hostTestIdRaw = syncableInfo.hostTestId
        originRaw = syncableInfo.origin.code
        serverRaw = syncableInfo.testPoint.toJsonString()
        configRaw = syncableInfo.config.toJsonString()
        pingRaw = syncableInfo.speedTest.pingResult?.toJsonString()
        downloadRaw = syncableInfo.speedTest.downloadResult?.toJsonString()
        uploadRaw = syncableInfo.speedTest.uploadResult?.toJsonString()
    }

    /**
     * A null config column yields SpeedTestConfig.Default rather than null, so readers get a
     * config object even for a row whose config was never written.
     */
    override val config: SpeedTestConfig
        get() = configRaw?.let { SpeedTestConfig.fromJson(it) } ?: SpeedTestConfig.Default

    override val hostTestId: String
        get() = hostTestIdRaw

    override val origin: KpiOrigin
        get() = KpiOrigin.from(originRaw)

    // Each access builds a fresh view that parses the stored JSON columns once
    override val speedTest: SpeedTest
        get() = object: SpeedTest {
            override val pingResult: SpeedTestPingStats? = pingRaw?.let { SpeedTestPingStats.fromJson(it) }
            override val downloadResult: DownloadSpeedTestStreamResult? = downloadRaw?.let { DownloadSpeedTestStreamResult.fromJsonString(it) }
            override val uploadResult: UploadSpeedTestStreamResult? = uploadRaw?.let { UploadSpeedTestStreamResult.fromJsonString(it) }
        }

    /**
     * Same rule as config: a null server column maps to TestPoint.DefaultTestPoint.
     */
    override val testPoint: TestPoint
        get() = serverRaw?.let { TestPoint.fromJson(it) } ?: TestPoint.DefaultTestPoint

    /**
     * Column names used by the DatabaseField annotations above; changing a value changes the table
     * column that field maps to.
     */
    object Field {
        const val CONFIG = "config"
        const val PING = "ping"
        const val PING_ICMP = "ping_icmp"
        const val DOWNLOAD = "download"
        const val UPLOAD = "upload"
        const val HOST_TEST_ID = "hostTestId"
        const val SERVER = "server"
        const val ORIGIN = "origin"
    }
}
