/*
 * Gathers the context captured with an event KPI; the video and web test interfaces extend it, and
 * their stored forms combine it with Kpi.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable

/** The device's context when an event KPI was taken: location, cells, connection, device and call state. */
interface SyncableInfo : Datable {
    /**
     * Location, cell environment, SDK cell and wifi data are nullable types, so callers must
     * handle their absence; every getter after them always returns a value.
     */
    fun getLocation(): LocationReadable?
    fun getCellEnvironment(): LimitedCellEnvironment?
    fun getCellSdk(): Cell<CellIdentity, CellData>?
    fun getConnection(): NetworkType
    fun getWifiData(): WifiData?
    fun getDataConnectivity(): DataConnectivityInfo
    fun getDeviceSnapshot(): DeviceSnapshot
    fun getServiceState(): ServiceState2
    fun getProcessStatusInfo(): ProcessStatusInfo
    fun getScreenState(): ScreenState
    fun getMobility(): MobilityStatus
    fun getCallStatus(): CallStatus
    fun getCallType(): CallType
    fun getTrigger(): Trigger
    fun isDataSubscription(): Boolean
}
