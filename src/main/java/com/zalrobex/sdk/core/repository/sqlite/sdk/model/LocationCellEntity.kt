/*
 * Maps one row of the location_cell table to nullable fields, and also implements LocationCellKpi.
 * ORMLite and the EntityColumns helpers reach each field by its column name, so renaming a Kotlin
 * field leaves reads intact while changing a columnName breaks the match with the table.
 * setCustomData copies every annotated field, parents' included, except the generated id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.LocationCellKpi
import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored location and cell reading: the common KPI columns plus the ones the SDK database's schema changes give
 * the "location_cell" table.
 */
@DatabaseTable(tableName = "location_cell")
class LocationCellEntity : SyncableEntity<LocationCellEntity>(), LocationCellKpi {

    /**
     * Unknown until set; it is not annotated here, so the reflective copy and read leave this
     * backing field alone.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    @DatabaseField(columnName = "secondary_cells")
    private var secondaryCells: String? = null

    /**
     * One of the three whole-number columns here, read with getLong; the rest are text.
     */
    @DatabaseField(columnName = "connection")
    private var connection: Long? = null

    @DatabaseField(columnName = "wifi")
    private var wifi: String? = null

    @DatabaseField(columnName = "data_connectivity")
    private var dataConnectivity: String? = null

    @DatabaseField(columnName = "device")
    private var device: String? = null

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
    override fun setCustomData(syncableInfo: LocationCellEntity) = copyColumnsFrom(syncableInfo)
}
