/*
 * Maps one row of the phone_call table to nullable fields that ORMLite and the EntityColumns
 * helpers reach by column name. Several readings come as start and end pairs, each pair held in
 * two separate columns. A missing or NULL column leaves its field null after readColumns, and
 * setCustomData copies every annotated field, parents' included, except the generated id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.SerializationMethod
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One stored phone call: the common KPI columns plus the ones the SDK database's schema changes give
 * the "phone_call" table.
 */
@DatabaseTable(tableName = "phone_call")
class PhoneCallEntity : SyncableEntity<PhoneCallEntity>() {

    /**
     * Starts as Unknown; having no DatabaseField annotation here, it is skipped by copyColumnsFrom
     * and readColumns.
     */
    override var serializationMethod: SerializationMethod? = SerializationMethod.Unknown

    @DatabaseField(columnName = "offhook_time")
    private var offhookTime: Long? = null

    /**
     * Start and end values are independent columns; either may be null without the other.
     */
    @DatabaseField(columnName = "mobility_start")
    private var mobilityStart: String? = null

    @DatabaseField(columnName = "mobility_end")
    private var mobilityEnd: String? = null

    @DatabaseField(columnName = "voice_sim_connection_status")
    private var voiceSimConnectionStatus: String? = null

    @DatabaseField(columnName = "device")
    private var device: String? = null

    @DatabaseField(columnName = "coverage_start")
    private var coverageStart: Long? = null

    @DatabaseField(columnName = "coverage_end")
    private var coverageEnd: Long? = null

    @DatabaseField(columnName = "call_type")
    private var callType: Long? = null

    @DatabaseField(columnName = "duration_5g")
    private var duration5g: Long? = null

    /**
     * Whole-number column, read through getLong like the other Long fields here.
     */
    @DatabaseField(columnName = "average_dbm_nr")
    private var averageDbmNr: Long? = null

    @DatabaseField(columnName = "wifi_start")
    private var wifiStart: String? = null

    @DatabaseField(columnName = "wifi_end")
    private var wifiEnd: String? = null

    @DatabaseField(columnName = "data_subscription")
    private var dataSubscription: Long? = null

    @DatabaseField(columnName = "neighbouring_cells_start")
    private var neighbouringCellsStart: String? = null

    @DatabaseField(columnName = "neighbouring_cells_end")
    private var neighbouringCellsEnd: String? = null

    /** A row rebuilt from another row of the table takes all of its columns. */
    override fun setCustomData(syncableInfo: PhoneCallEntity) = copyColumnsFrom(syncableInfo)
}
