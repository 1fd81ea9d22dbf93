/*
 * ORMLite maps each annotated private field to the cell_data column named in its columnName,
 * reading and writing the fields by reflection. Every column is a nullable wrapper or a string, so
 * a value that was never set is stored as NULL rather than 0 and reads back as null.
 * serializationMethod starts as SerializationMethod.Unknown on each new instance, and
 * setCustomData hands the other row to copyColumnsFrom.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored cell data reading: the common KPI columns plus the ones the SDK database's schema changes give
 * the "cell_data" table.
 */
@DatabaseTable(tableName = "cell_data")
class CellDataEntity : SyncableEntity<CellDataEntity>() {

    /**
     * It carries no annotation here, so this property is not one of the columns this class
     * declares.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    /**
     * The columnName, not the property name, is the stored name, so a property can be renamed
     * freely, but changing a columnName leaves existing data in the old column.
     */
    @DatabaseField(columnName = "provider_ip_range")
    private var providerIpRange: String? = null

    @DatabaseField(columnName = "first_timestamp")
    private var firstTimestamp: Long? = null

    @DatabaseField(columnName = "reconnection")
    private var reconnection: Long? = null

    @DatabaseField(columnName = "provider_range_start")
    private var providerRangeStart: String? = null

    @DatabaseField(columnName = "provider_range_end")
    private var providerRangeEnd: String? = null

    @DatabaseField(columnName = "data_roaming")
    private var dataRoaming: Long? = null

    /**
     * This and the other String columns hold text exactly as it is set; this class does no parsing
     * of them.
     */
    @DatabaseField(columnName = "wifi_data")
    private var wifiData: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    @DatabaseField(columnName = "call_status")
    private var callStatus: Long? = null

    @DatabaseField(columnName = "nr_state")
    private var nrState: Long? = null

    @DatabaseField(columnName = "secondary_cell_type")
    private var secondaryCellType: Long? = null

    @DatabaseField(columnName = "secondary_cell_signal_strength")
    private var secondaryCellSignalStrength: String? = null

    @DatabaseField(columnName = "carrier_aggregation")
    private var carrierAggregation: Long? = null

    @DatabaseField(columnName = "channel")
    private var channel: Long? = null

    @DatabaseField(columnName = "duplex_mode")
    private var duplexMode: Long? = null

    @DatabaseField(columnName = "cell_timestamp")
    private var cellTimestamp: Long? = null

    @DatabaseField(columnName = "app_foreground_duration")
    private var appForegroundDuration: Long? = null

    @DatabaseField(columnName = "app_launches")
    private var appLaunches: Long? = null

    @DatabaseField(columnName = "idle_state_light")
    private var idleStateLight: Long? = null

    @DatabaseField(columnName = "idle_state_deep")
    private var idleStateDeep: Long? = null

    @DatabaseField(columnName = "wifi_key")
    private var wifiKey: String? = null

    @DatabaseField(columnName = "wifi_tx_bad")
    private var wifiTxBad: Long? = null

    @DatabaseField(columnName = "wifi_tx_retries")
    private var wifiTxRetries: Long? = null

    @DatabaseField(columnName = "wifi_tx_success")
    private var wifiTxSuccess: Long? = null

    @DatabaseField(columnName = "wifi_rx_success")
    private var wifiRxSuccess: Long? = null

    /**
     * The range columns come in start and end pairs; nothing here ties the two values together, so
     * each one is set or left null on its own.
     */
    @DatabaseField(columnName = "cell_dbm_range_start")
    private var cellDbmRangeStart: Long? = null

    @DatabaseField(columnName = "cell_dbm_range_end")
    private var cellDbmRangeEnd: Long? = null

    @DatabaseField(columnName = "wifi_rssi_range_start")
    private var wifiRssiRangeStart: Long? = null

    @DatabaseField(columnName = "wifi_rssi_range_end")
    private var wifiRssiRangeEnd: Long? = null

    @DatabaseField(columnName = "wifi_rssi")
    private var wifiRssi: Long? = null

    @DatabaseField(columnName = "wifi_frequency")
    private var wifiFrequency: Long? = null

    @DatabaseField(columnName = "secondary_cell_data_list")
    private var secondaryCellDataList: String? = null

    /**
     * Kept as a Long column rather than a Boolean, so any stored number reads back unchanged.
     */
    @DatabaseField(columnName = "has_secondary_cell_data_list")
    private var hasSecondaryCellDataList: Long? = null

    @DatabaseField(columnName = "call_type")
    private var callType: Long? = null

    /**
     * This column name is camelCase, while the others use underscores; it has to stay exactly as
     * written to match the column in the table.
     */
    @DatabaseField(columnName = "wifiProviderAsn")
    private var wifiProviderAsn: String? = null

    @DatabaseField(columnName = "data_subscription")
    private var dataSubscription: Long? = null

    @DatabaseField(columnName = "nr_frequency_range")
    private var nrFrequencyRange: Long? = null

    @DatabaseField(columnName = "latest_coverage_on_cell")
    private var latestCoverageOnCell: String? = null

    @DatabaseField(columnName = "limited_coverage_primary_cell")
    private var limitedCoveragePrimaryCell: String? = null

    @DatabaseField(columnName = "limited_coverage_secondary_cells")
    private var limitedCoverageSecondaryCells: String? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: CellDataEntity) = copyColumnsFrom(syncableInfo)
}
