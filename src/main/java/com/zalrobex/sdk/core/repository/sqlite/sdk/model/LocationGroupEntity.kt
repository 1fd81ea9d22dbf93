/*
 * Maps one row of the location_group table: two nullable text columns besides whatever its parent
 * stores. setCustomData copies them, and any annotated parent fields, from another instance except
 * the generated id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored location group: the common KPI columns plus the ones the SDK database's schema changes give
 * the "location_group" table.
 */
@DatabaseTable(tableName = "location_group")
class LocationGroupEntity : SyncableEntity<LocationGroupEntity>() {

    /**
     * Unknown by default; unannotated here, so not part of the reflective copy.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    @DatabaseField(columnName = "mobility")
    private var mobility: String? = null

    @DatabaseField(columnName = "data_sim_connection_status")
    private var dataSimConnectionStatus: String? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: LocationGroupEntity) = copyColumnsFrom(syncableInfo)
}
