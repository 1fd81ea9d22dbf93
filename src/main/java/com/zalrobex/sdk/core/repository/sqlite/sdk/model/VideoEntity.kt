/*
 * Stores one video test record in the video table and reads it back as a VideoInfoKpi.
 * setCustomData writes the host test id, the origin as its integer code and the whole video
 * analysis as one JSON string; the getters parse and map those columns back on every access.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoInfoKpi
import com.zalrobex.weplansdk.VideoSyncableInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "video")
class VideoEntity: EventSyncableEntity<VideoSyncableInfo>(), VideoInfoKpi {

    @DatabaseField(columnName = Field.VIDEO)
    private var videoRaw: String? = null

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestIdRaw: String = ""

    @DatabaseField(columnName = Field.ORIGIN)
    private var kpiOrigin: Int = KpiOrigin.Unknown.code

    override val id: Int get() = rowId

    override fun setCustomData(syncableInfo: VideoSyncableInfo) {
        hostTestIdRaw = syncableInfo.hostTestId
        kpiOrigin = syncableInfo.origin.code
        videoRaw = syncableInfo.videoAnalysis.toJsonString()
    }

    /**
     * Parses the JSON again on each read; a row whose video column is null returns
     * VideoAnalysis.default.
     */
    override val videoAnalysis: VideoAnalysis
        get() = videoRaw?.let { VideoAnalysis.fromJson(it) }
            ?: VideoAnalysis.default

    override val hostTestId: String
        get() = hostTestIdRaw

    override val origin: KpiOrigin
        get() = KpiOrigin.from(kpiOrigin)

    object Field {
        const val VIDEO = "video"
        const val HOST_TEST_ID = "hostTestId"
        const val ORIGIN = "origin"
    }
}
