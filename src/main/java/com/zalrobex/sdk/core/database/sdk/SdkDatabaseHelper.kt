/*
 * Opens one shared ORMLite helper for the KPI database file. getInstance builds it lazily under a
 * lock, and onCreate creates every entity table in the tables list. onUpgrade asks
 * WeplanSdkDatabaseChange for one change per version and executes the changes in ascending order.
 */
package com.zalrobex.sdk.core.database.sdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.sdk.changes.WeplanSdkDatabaseChange
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellIdentityEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationGroupEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.logger.Logger
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The SDK's KPI database. A new database gets every table of the current schema; an upgrade runs
 * each version's [WeplanSdkDatabaseChange] in turn.
 */
class SdkDatabaseHelper(private val context: Context) :
    OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "weplan_sdk.db"
        /**
         * Raising this number makes onUpgrade call WeplanSdkDatabaseChange.get once for each added
         * version.
         */
        const val DATABASE_VERSION = 85

        /**
         * Volatile, so the unlocked first read in getInstance sees an instance that another thread
         * has published.
         */
        @Volatile
        private var instance: SdkDatabaseHelper? = null

        fun getInstance(context: Context): SdkDatabaseHelper =
            instance ?: synchronized(this) {
                // The second check inside the lock means two threads that both pass the first
                // check still create only one helper; the application context is kept so the
                // singleton holds no activity.
                instance ?: SdkDatabaseHelper(context.applicationContext).also { instance = it }
            }

        /**
         * Only a fresh database uses this list, and an existing one never passes through it, so a
         * new entity class has to reach upgraded databases through a version change.
         */
        private val tables = listOf(
            CellDataEntity::class.java, WifiProviderEntity::class.java, SdkConfigEntity::class.java,
            SdkPreferenceEntity::class.java, CellIdentityEntity::class.java, PingEntity::class.java,
            ScanWifiSnapshotEntity::class.java, LocationGroupEntity::class.java, GlobalThroughputEntity::class.java,
            PhoneCallEntity::class.java, IndoorEntity::class.java, LocationCellEntity::class.java,
            VideoEntity::class.java, WebEntity::class.java, SpeedTestEntity::class.java
        )
    }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        // Because of IfNotExists, a table that is already there is skipped rather than raising an
        // error.
        tables.forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        // From version 83 to 85 this runs the changes for 84 and then 85; a change that throws
        // stops the loop, so later versions are not reached.
        for (version in oldVersion + 1..newVersion) {
            Logger.tag("DATABASE").info("Upgrading sdk database to version $version")
            WeplanSdkDatabaseChange.get(context, connectionSource, database, version).execute()
        }
    }
}
