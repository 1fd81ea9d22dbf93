/*
 * Maps one row of the ping table to nullable fields that ORMLite and the EntityColumns helpers
 * reach by column name. Screen and call state are stored as whole numbers, and most other readings
 * as text. Missing or NULL columns leave fields null after readColumns, and setCustomData copies
 * every annotated field, parents' included, except the generated id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored ping result: the common KPI columns plus the ones the SDK database's schema changes give
 * the "ping" table.
 */
@DatabaseTable(tableName = "ping")
class PingEntity : SyncableEntity<PingEntity>() {

    /**
     * Unknown by default; it is unannotated here, so the reflective copy and read skip this
     * backing field.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    /**
     * Read with getLong; a NULL in the row leaves the field null rather than zero.
     */
    @DatabaseField(columnName = "screen_state")
    private var screenState: Long? = null

    @DatabaseField(columnName = "call_state")
    private var callState: Long? = null

    @DatabaseField(columnName = "mobility_status")
    private var mobilityStatus: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    @DatabaseField(columnName = "data_connectivity")
    private var dataConnectivity: String? = null

    @DatabaseField(columnName = "device")
    private var device: String? = null

    @DatabaseField(columnName = "service_state")
    private var serviceState: String? = null

    @DatabaseField(columnName = "process_info")
    private var processInfo: String? = null

    @DatabaseField(columnName = "secondary_cell_list")
    private var secondaryCellList: String? = null

    @DatabaseField(columnName = "trigger")
    private var trigger: String? = null

    @DatabaseField(columnName = "data_subscription")
    private var dataSubscription: Long? = null

    @DatabaseField(columnName = "cell_fallback")
    private var cellFallback: String? = null

    @DatabaseField(columnName = "call_type")
    private var callType: Long? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: PingEntity) = copyColumnsFrom(syncableInfo)
}
