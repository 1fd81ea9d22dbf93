/*
 * Stores one web test record in the web table and reads it back as a WebInfoKpi, in the same shape
 * as the video entity: host test id and origin code in their own columns, and the web analysis as
 * one JSON string parsed again on each read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebInfoKpi
import com.zalrobex.weplansdk.WebSyncableInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "web")
class WebEntity: EventSyncableEntity<WebSyncableInfo>(), WebInfoKpi {

    @DatabaseField(columnName = "web")
    private var webRaw: String? = null

    @DatabaseField(columnName = "hostTestId")
    private var hostTestIdRaw: String = ""

    @DatabaseField(columnName = "origin")
    private var kpiOrigin: Int = KpiOrigin.Unknown.code

    override val id: Int get() = rowId

    override fun setCustomData(syncableInfo: WebSyncableInfo) {
        hostTestIdRaw = syncableInfo.hostTestId
        kpiOrigin = syncableInfo.origin.code
        webRaw = syncableInfo.webAnalysis.toJsonString()
    }

    /**
     * A null web column, as in a row never passed through setCustomData, reads back as
     * WebAnalysis.Default.
     */
    override val webAnalysis: WebAnalysis
        get() = webRaw?.let { WebAnalysis.fromJson(it) }
            ?: WebAnalysis.Default

    override val hostTestId: String
        get() = hostTestIdRaw

    override val origin: KpiOrigin
        get() = KpiOrigin.from(kpiOrigin)

    object Field {
        const val WEB = "web"
        const val HOST_TEST_ID = "hostTestId"
        const val ORIGIN = "origin"
    }
}
