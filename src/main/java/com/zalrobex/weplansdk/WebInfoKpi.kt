/*
 * Splits a web test into two forms. WebSyncableInfo is the form taken; WebInfoKpi is the stored
 * form, adding an int id and the Kpi contract to the same analysis, host test id and origin.
 */
package com.zalrobex.weplansdk

/** A stored web test: its event context, analysis, host test id and origin. */
interface WebInfoKpi : Kpi, SyncableInfo {
    val id: Int
    val webAnalysis: WebAnalysis
    val hostTestId: String
    val origin: KpiOrigin
}

/** A web test taken, before it is stored. */
interface WebSyncableInfo : SyncableInfo {
    val webAnalysis: WebAnalysis
    val hostTestId: String
    val origin: KpiOrigin
}
