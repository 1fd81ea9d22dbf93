/*
 * Stores the context shared by syncable events (location, cells, connection, Wi-Fi, device,
 * service state, process, screen, mobility, call and trigger) as ORMLite columns and reads it back
 * through the SyncableInfo getters it overrides. setCommonInfo is the write path: it copies each
 * value from another SyncableInfo, keeping objects as JSON strings and enums as their int or
 * string values. The getters are the read path and decode those columns on every call. Because of
 * this, a loaded entity can be handed on as the SyncableInfo it was filled from.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.DataConnectivityInfo
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.LimitedCellEnvironment
import com.zalrobex.weplansdk.MobilityStatus
import com.zalrobex.weplansdk.NetworkType
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.ServiceState2
import com.zalrobex.weplansdk.SyncableInfo
import com.zalrobex.weplansdk.Trigger
import com.zalrobex.weplansdk.WifiData
import com.j256.ormlite.field.DatabaseField

abstract class EventSyncableEntity<T: SyncableInfo>: SyncableEntity<T>(), SyncableInfo {

    /**
     * Column names are kept as compile-time constants because annotation arguments must be
     * constants. The object is internal, so code elsewhere in this module can name the same
     * columns.
     */
    internal object Field {
        const val LOCATION = "location"
        const val CELL = "cell"
        const val CELL_FALLBACK = "cell_fallback"
        const val SECONDARY_CELLS = "secondary_cell_list"
        const val CONNECTION = "connection"
        const val WIFI = "wifi"
        const val DATA_CONNECTIVITY = "data_connectivity"
        const val DEVICE = "device"
        const val SERVICE_STATE = "service_state"
        const val PROCESS_INFO = "process_info"
        const val SCREEN = "screen"
        const val MOBILITY = "mobility"
        const val CALL_STATUS = "call_status"
        const val CALL_TYPE = "call_type"
        const val TRIGGER = "trigger"
        const val DATA_SUBSCRIPTION = "data_subscription"
    }

    @DatabaseField(columnName = Field.LOCATION)
    private var location: String? = null

    @DatabaseField(columnName = Field.CELL)
    private var cell: String? = null

    @DatabaseField(columnName = Field.CELL_FALLBACK)
    internal var cellFallback: String? = null

    @DatabaseField(columnName = Field.SECONDARY_CELLS)
    private var secondaryCells: String? = null

    /**
     * Holds the NetworkType int value, which getConnection maps back. A row never filled by
     * setCommonInfo reads as NetworkType.UNKNOWN.
     */
    @DatabaseField(columnName = Field.CONNECTION)
    private var connection: Int = NetworkType.UNKNOWN.value

    @DatabaseField(columnName = Field.WIFI)
    private var wifi: String? = null

    @DatabaseField(columnName = Field.DATA_CONNECTIVITY)
    private var dataConnectivity: String? = null

    @DatabaseField(columnName = Field.DEVICE)
    private var device: String? = null

    @DatabaseField(columnName = Field.SERVICE_STATE)
    private var serviceState: String? = null

    @DatabaseField(columnName = Field.PROCESS_INFO)
    private var processStatusInfo: String? = null

    @DatabaseField(columnName = Field.SCREEN)
    private var screenState: Int = ScreenState.UNKNOWN.value

    @DatabaseField(columnName = Field.MOBILITY)
    private var mobilityStatus: Int = MobilityStatus.UNKNOWN.value

    @DatabaseField(columnName = Field.CALL_STATUS)
    private var callStatus: Int = CallStatus.Unknown.value

    @DatabaseField(columnName = Field.CALL_TYPE)
    private var callType: Int = CallType.None.value

    /**
     * Unlike the other enum columns, which hold ints, the trigger is kept as the Trigger's string
     * value.
     */
    @DatabaseField(columnName = Field.TRIGGER)
    private var trigger: String = Trigger.Unknown.value

    @DatabaseField(columnName = Field.DATA_SUBSCRIPTION)
    private var dataSubscription: Boolean = true

    /**
     * Carries no DatabaseField annotation, so ORMLite does not persist it. A loaded row therefore
     * starts at SerializationMethod.Unknown.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    /**
     * Calls super first so the base entity handles subscriptionId, then overwrites every column
     * below from syncableInfo. Nullable sources become null columns. Wi-Fi, data connectivity,
     * device, service state and process info are also stored as null when isEmpty() is true, so no
     * JSON is written for empty values.
     */
    override fun setCommonInfo(subscriptionId: Int, syncableInfo: T) {
        super.setCommonInfo(subscriptionId, syncableInfo)
        this.location = syncableInfo.getLocation()?.toJsonString()
        this.cell = syncableInfo.getCellEnvironment()?.primaryCell?.serialize()
        this.cellFallback = syncableInfo.getCellEnvironment()?.primaryFallbackCell?.serialize()
        // The unchecked cast widens the list to the Cell type that Cell.toJson accepts. A null
        // environment or a null list leaves the column null.
        this.secondaryCells = syncableInfo.getCellEnvironment()?.secondaryCellList?.let { Cell.toJson(it as List<Cell<CellIdentity, CellData?>>) }
        this.connection = syncableInfo.getConnection().value
        this.wifi = syncableInfo.getWifiData()?.takeIf { !it.isEmpty() }?.toJsonString()
        this.dataConnectivity = syncableInfo.getDataConnectivity().takeIf { !it.isEmpty() }?.toJsonString()
        this.device = syncableInfo.getDeviceSnapshot().takeIf { !it.isEmpty() }?.toJsonString()
        this.serviceState = syncableInfo.getServiceState().takeIf { !it.isEmpty() }?.toJsonString()
        this.processStatusInfo = syncableInfo.getProcessStatusInfo().takeIf { !it.isEmpty() }?.toJsonString()
        this.screenState = syncableInfo.getScreenState().value
        this.mobilityStatus = syncableInfo.getMobility().value
        this.callStatus = syncableInfo.getCallStatus().value
        this.callType = syncableInfo.getCallType().value
        this.trigger = syncableInfo.getTrigger().value
        this.dataSubscription = syncableInfo.isDataSubscription()
    }

    override fun getCellEnvironment(): LimitedCellEnvironment? {
        // If no primary cell is stored, no environment is built and null is returned, even when
        // secondary or fallback cells were saved.
        val primaryCell = this.getCellSdk() ?: return null
        return object: LimitedCellEnvironment {
            override val primaryCell: Cell<CellIdentity, CellData> = primaryCell
            /**
             * Neighbour cells are never persisted, so a rebuilt environment always reports an
             * empty neighbour list.
             */
            override val neighbourCellList: List<Cell<CellIdentity, CellData>> get() = emptyList()
            /**
             * Secondary and fallback cells are custom getters, so their JSON is parsed again on
             * every access rather than once when the environment is created.
             */
            override val secondaryCellList: List<Cell<CellIdentity, CellData>> get() = parseSecondaryCells()
            override val primaryFallbackCell: Cell<CellIdentity, CellData>? get() = Cell.fromJson(cellFallback) as Cell<CellIdentity, CellData>?
        }
    }

    /**
     * Decodes the secondary_cell_list JSON through Cell.listFromJson. The cast is unchecked, so
     * element types are not verified at runtime.
     */
    internal fun parseSecondaryCells(): List<Cell<CellIdentity, CellData>> {
        return Cell.listFromJson(secondaryCells) as List<Cell<CellIdentity, CellData>>
    }

    override fun getCellSdk(): Cell<CellIdentity, CellData>? {
        return Cell.fromJson(cell) as Cell<CellIdentity, CellData>?
    }

    override fun getConnection(): NetworkType {
        return NetworkType.from(connection)
    }

    /**
     * A null column, which setCommonInfo writes for an empty value, yields
     * DataConnectivityInfo.Unknown instead of null. getDeviceSnapshot, getProcessStatusInfo and
     * getServiceState follow the same rule with their own Unknown values.
     */
    override fun getDataConnectivity(): DataConnectivityInfo {
        return dataConnectivity?.let { DataConnectivityInfo.deserialize(it) } ?: DataConnectivityInfo.Unknown
    }

    override fun getDeviceSnapshot(): DeviceSnapshot {
        return device?.let { DeviceSnapshot.deserialize(it) } ?: DeviceSnapshot.Unknown
    }

    /**
     * Unlike the getters with an Unknown fallback, this passes the nullable column straight to
     * deserialize and returns its nullable result. getWifiData does the same.
     */
    override fun getLocation(): LocationReadable? {
        return LocationReadable.deserialize(location)
    }

    override fun getMobility(): MobilityStatus {
        return MobilityStatus.from(mobilityStatus)
    }

    override fun getProcessStatusInfo(): ProcessStatusInfo {
        return processStatusInfo?.let { ProcessStatusInfo.deserialize(it) } ?: ProcessStatusInfo.Unknown
    }

    override fun getScreenState(): ScreenState {
        return ScreenState.from(screenState)
    }

    override fun getServiceState(): ServiceState2 {
        return serviceState?.let { ServiceState2.deserialize(it) } ?: ServiceState2.Unknown
    }

    override fun getWifiData(): WifiData? {
        return WifiData.deserialize(wifi)
    }

    override fun isDataSubscription(): Boolean {
        return dataSubscription
    }

    override fun getCallStatus(): CallStatus {
        return CallStatus.from(callStatus)
    }

    override fun getCallType(): CallType {
        return CallType.from(callType)
    }

    /**
     * Converts the stored string back to a Trigger. It is the counterpart of the
     * getTrigger().value written in setCommonInfo.
     */
    override fun getTrigger(): Trigger {
        return Trigger.from(trigger)
    }
}
