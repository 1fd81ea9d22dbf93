/*
 * Throughput limits for one connection profile: download and upload thresholds, minimum session
 * bytes in each direction, a snapshot cap, and how many empty snapshots end a session. Default
 * sets all of them to zero.
 */
package com.zalrobex.weplansdk

interface NetworkSettings {
    val thresholdDownload: Long
    val thresholdUpload: Long
    val maxSnapshots: Int
    val emptySnapshotsSessionEndCount: Int
    val minSessionBytesDownload: Long
    val minSessionBytesUpload: Long

    object Default : NetworkSettings {
        override val thresholdDownload: Long = 0L
        override val thresholdUpload: Long = 0L
        override val maxSnapshots: Int = 0
        override val emptySnapshotsSessionEndCount: Int = 0
        override val minSessionBytesDownload: Long = 0L
        override val minSessionBytesUpload: Long = 0L
    }
}
