/*
 * Maps one row of the global_throughput table to nullable fields that ORMLite and the
 * EntityColumns helpers reach by column name. Each extra column defaults to null, so readColumns
 * leaves a field null when the cursor row lacks that column or holds NULL in it. setCustomData
 * reuses copyColumnsFrom, so every annotated field here and in its parents, except the generated
 * id, is taken from the other instance.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored global throughput session: the common KPI columns plus the ones the SDK database's schema changes give
 * the "global_throughput" table.
 */
@DatabaseTable(tableName = "global_throughput")
class GlobalThroughputEntity : SyncableEntity<GlobalThroughputEntity>() {

    /**
     * Starts as Unknown; it has no DatabaseField annotation here, so the reflective copy and read
     * skip this class's backing field.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    @DatabaseField(columnName = "foreground_package_name")
    private var foregroundPackageName: String? = null

    @DatabaseField(columnName = "mobility")
    private var mobility: String? = null

    /**
     * readColumns looks the column up by this exact text, so the name must stay as the table
     * spells it.
     */
    @DatabaseField(columnName = "sesion_stats")
    private var sesionStats: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    @DatabaseField(columnName = "service_state")
    private var serviceState: String? = null

    @DatabaseField(columnName = "data_connectivity")
    private var dataConnectivity: String? = null

    @DatabaseField(columnName = "device")
    private var device: String? = null

    /**
     * Whole-number column, read with getLong; null means the row held nothing.
     */
    @DatabaseField(columnName = "coverage")
    private var coverage: Long? = null

    @DatabaseField(columnName = "process_info")
    private var processInfo: String? = null

    @DatabaseField(columnName = "secondary_cell_list")
    private var secondaryCellList: String? = null

    @DatabaseField(columnName = "bytes_histogram")
    private var bytesHistogram: String? = null

    @DatabaseField(columnName = "trigger")
    private var trigger: String? = null

    @DatabaseField(columnName = "data_subscription")
    private var dataSubscription: Long? = null

    @DatabaseField(columnName = "cell_fallback")
    private var cellFallback: String? = null

    @DatabaseField(columnName = "call_type")
    private var callType: Long? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: GlobalThroughputEntity) = copyColumnsFrom(syncableInfo)
}
