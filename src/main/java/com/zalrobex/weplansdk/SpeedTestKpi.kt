/*
 * Describes a speed test result at two stages. SpeedTestSyncableInfo is a test taken but not yet
 * stored, and SpeedTestKpi adds an id and the Kpi event context. Both carry the same host test id,
 * origin, test point, config and results, so one can be filled from the other field by field.
 * SpeedTest groups the three phase results.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult

/** A speed test's results: ping, download and upload, each missing when that phase gave none. */
interface SpeedTest {
    val pingResult: SpeedTestPingStats?
    val downloadResult: DownloadSpeedTestStreamResult?
    val uploadResult: UploadSpeedTestStreamResult?
}

/** A stored speed test: its event context, config, test point, results, host test id and origin. */
interface SpeedTestKpi : Kpi, SyncableInfo {
    /**
     * The syncable form has no id; this field is what sets the stored form apart.
     */
    val id: Int
    val config: SpeedTestConfig
    val hostTestId: String
    val origin: KpiOrigin
    val speedTest: SpeedTest
    val testPoint: TestPoint
}

/** A speed test taken, before it is stored. */
interface SpeedTestSyncableInfo : SyncableInfo {
    val hostTestId: String
    val origin: KpiOrigin
    val testPoint: TestPoint
    val config: SpeedTestConfig
    val speedTest: SpeedTest
}
