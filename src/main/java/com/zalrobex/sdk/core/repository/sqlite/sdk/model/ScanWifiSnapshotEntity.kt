/*
 * Maps one row of the scan_wifi_snapshot table to nullable fields; setCustomData copies every
 * annotated field, parents' included, from another instance except the generated id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored wifi scan: the common KPI columns plus the ones the SDK database's schema changes give
 * the "scan_wifi_snapshot" table.
 */
@DatabaseTable(tableName = "scan_wifi_snapshot")
class ScanWifiSnapshotEntity : SyncableEntity<ScanWifiSnapshotEntity>() {

    /**
     * Unknown by default and not annotated here.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    @DatabaseField(columnName = "mobility")
    private var mobility: String? = null

    @DatabaseField(columnName = "total_wifi")
    private var totalWifi: Long? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    /**
     * The field name differs from the column subscriptionId; readColumns goes by the column name
     * and reads the value as text.
     */
    @DatabaseField(columnName = "subscriptionId")
    private var subscriptionIdText: String? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: ScanWifiSnapshotEntity) = copyColumnsFrom(syncableInfo)
}
