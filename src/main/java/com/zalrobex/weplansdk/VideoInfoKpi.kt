/*
 * Splits a video test into two forms. VideoSyncableInfo is the form taken; VideoInfoKpi is the
 * stored form, adding an int id and the Kpi contract to the same analysis, host test id and
 * origin.
 */
package com.zalrobex.weplansdk

/** A stored video test: its event context, analysis, host test id and origin. */
interface VideoInfoKpi : Kpi, SyncableInfo {
    val id: Int
    val videoAnalysis: VideoAnalysis
    val hostTestId: String
    val origin: KpiOrigin
}

/** A video test taken, before it is stored. */
interface VideoSyncableInfo : SyncableInfo {
    val videoAnalysis: VideoAnalysis
    val hostTestId: String
    val origin: KpiOrigin
}
