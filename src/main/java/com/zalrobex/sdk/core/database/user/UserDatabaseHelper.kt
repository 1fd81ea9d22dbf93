/*
 * Keeps one lazily built helper per process for the user database file. onCreate makes the three
 * user tables. onUpgrade asks UserDatabaseChange for one change per version and performs the
 * changes oldest first.
 */
package com.zalrobex.sdk.core.database.user

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.user.changes.UserDatabaseChange
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.utils.logger.Logger
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The user database: accounts, SDK SIMs and temporal ids, kept apart from the SDK's KPI database.
 * An upgrade runs every version's change in turn.
 */
class UserDatabaseHelper(private val context: Context) :
    OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "weplan_sdk_user.db"
        /**
         * This number is versioned on its own, independent of the KPI database's version.
         */
        const val DATABASE_VERSION = 7

        @Volatile
        private var instance: UserDatabaseHelper? = null

        fun getInstance(context: Context): UserDatabaseHelper =
            instance ?: synchronized(this) {
                // The second null check under the lock stops two racing callers from creating two
                // helpers; the application context keeps the singleton from being tied to an
                // activity.
                instance ?: UserDatabaseHelper(context.applicationContext).also { instance = it }
            }
    }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        TableUtils.createTableIfNotExists(connectionSource, AccountInfoEntity::class.java)
        TableUtils.createTableIfNotExists(connectionSource, SdkSimEntity::class.java)
        TableUtils.createTableIfNotExists(connectionSource, TemporalIdEntity::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        // An upgrade from 5 to 7 performs the changes for 6 and then 7, logging each one before it
        // runs.
        for (version in oldVersion + 1..newVersion) {
            Logger.tag("DATABASE").info("Upgrading user database to version $version")
            UserDatabaseChange.create(context, connectionSource, database, version).performChange()
        }
    }
}
