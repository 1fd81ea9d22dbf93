/*
 * Applies versioned schema and data changes to the user database: the Factory picks one change
 * object for a version number, and the caller runs its performChange. Every change shares the
 * helpers at the bottom of the class, which create absent tables, probe for columns and build
 * ORMLite DAOs over the single connection source passed in. Column additions go through
 * ColumnChange, which checks for the column before issuing ALTER TABLE. MigrateToV4 rebuilds the
 * account and SIM tables: it renames each one to a backup name, creates it afresh, copies the rows
 * back through a batched DAO and drops the backup. AccountInfoWriter stores one account row
 * through the shared database helper.
 */
package com.zalrobex.sdk.core.database.user.changes

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.user.UserDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.SdkSimEntity
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.BasicSdkAccount
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.SDKDatabaseChange
import com.zalrobex.weplansdk.SdkAccount
import com.zalrobex.weplansdk.SdkSim
import com.zalrobex.weplansdk.SdkSimRepositoryProvider
import com.zalrobex.weplansdk.tableName
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTable
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

/**
 * Base for one schema step. The private constructor means only nested subclasses can exist, and
 * connectionSource is the handle every helper below uses to reach ORMLite.
 */
internal abstract class UserDatabaseChange private constructor(private val connectionSource: ConnectionSource) : SDKDatabaseChange {


    companion object Factory {
        /**
         * Maps a version to its change. A version with no case here, such as 1 or 3, gets
         * NoOpChange, so performChange still runs but does nothing.
         */
        fun create(context: Context, connectionSource: ConnectionSource, database: SQLiteDatabase, version: Int): UserDatabaseChange {
            return when (version) {
                // Needs the context to reach the SIM repository, and the raw database to read the
                // legacy account table directly.
                2 -> AccountInfoMigration(
                    context,
                    database,
                    connectionSource
                )
                4 -> AddSubscriptionIdColumn(connectionSource, database)
                5 -> AddCoverageColumns(connectionSource, database)
                6 -> {
                    CreateTemporalIdTable(connectionSource)
                }
                7 -> {
                    MigrateToV4(connectionSource, database)
                }
                else -> NoOpChange(connectionSource)
            }
        }
    }

    /**
     * Minimal mapped base holding only the _id key. AccessToken and UserInfo extend it so ORMLite
     * can resolve their table names for dropping without a full column list.
     */
    abstract class IdEntity {
        @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
        private var id: Int = 0
    }

    class NoOpChange(connectionSource: ConnectionSource) :
        UserDatabaseChange(connectionSource) {
        override fun performChange() {}
    }

    class AccountInfoMigration(
        private val context: Context,
        private val database: SQLiteDatabase,
        connectionSource: ConnectionSource
    ) : UserDatabaseChange(connectionSource) {

        /**
         * The SIM table is created first because saveSimList writes through the SIM repository.
         * When no account row can be read, the step only logs.
         */
        override fun performChange() {
            createTable(SdkSimEntity::class.java)
            readAccountInfo(database)?.let { saveSimList(it) } ?: run {
                Logger.info("AccountInfo not available")
            }
        }

        /**
         * Reads at most one legacy account row into an entity. On a null cursor or on any
         * exception it returns null.
         */
        private fun readAccountInfo(database: SQLiteDatabase): AccountInfoEntity? {
            var cursor: Cursor? = null
            return try {
                cursor = database.rawQuery("SELECT * FROM `account_info` LIMIT 1", null)

                if (cursor == null) {
                    logMissingCursor()
                } else {
                    // If the table is empty, moveToFirst returns false and the getInt below
                    // throws. As with a missing column, the catch logs the error and returns null.
                    cursor.moveToFirst()
                    val weplanAccountId: Int = cursor.getInt(cursor.getColumnIndex("id_weplan_account"))
                    val planId: Int = cursor.getInt(cursor.getColumnIndex("id_relation_line_plan"))
                    val creationTime: Long = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))

                    // Sets the creation date, then attaches a LegacyAccount so both ids carry
                    // over. For example, id_weplan_account 12 and id_relation_line_plan 3 become
                    // weplanAccountId "12" and relationLinePlanId "3".
                    AccountInfoEntity().apply {
                        invoke(WeplanDate(creationTime))
                        updateExtra(LegacyAccount(
                            creationTime,
                            weplanAccountId,
                            planId
                        ))
                    }
                }
            } catch (e: Exception) {
                Logger.error(
                    e,
                    "Error trying to get current Account info from sdk database"
                )
                null
            } finally {
                // Runs on success, on failure and on a null result alike, so the cursor is closed
                // on every path.
                cursor?.close()
            }
        }

        /**
         * Returns null so that readAccountInfo yields no entity when rawQuery gives no cursor.
         */
        private fun logMissingCursor(): AccountInfoEntity? {
            Logger.info("No cursor available")
            return null
        }

        private fun saveSimList(entity: AccountInfoEntity) {
            Logger.info("AccountInfo available")

            // The lambda supplies the account the repository works with. The entity is wrapped so
            // it also satisfies SdkAccount.
            val sdkSimRepository = SdkSimRepositoryProvider.getSdkSimRepository(context) {
                AccountWrapper(entity)
            }


            // Only the first SIM the phone reports is stored. An empty list just logs.
            sdkSimRepository.getPhoneSimList().firstOrNull()?.let { sim ->
                sdkSimRepository.create(
                    sim,
                    AccountWrapper(
                        entity
                    )
                )
            } ?: run {
                Logger.info("No phone sim list available")
            }
        }

        /**
         * Adapts a BasicSdkAccount to SdkAccount by delegating every BasicSdkAccount member to the
         * wrapped account and supplying relationLinePlanId itself.
         */
        class AccountWrapper(private val account: BasicSdkAccount): BasicSdkAccount by account, SdkAccount {
            override val relationLinePlanId: String
                get() = ""

        }

        /**
         * Presents the legacy row's numeric ids as an SdkAccount. It turns them into strings on
         * each read and rebuilds the date from the stored timestamp.
         */
        class LegacyAccount(
            private val creationTimestamp: Long,
            private val accountId: Int,
            private val planId: Int
        ): SdkAccount {
            override val creationDate: WeplanDate
                get() = WeplanDate(creationTimestamp)

            override val relationLinePlanId: String
                get() = planId.toString()

            override val weplanAccountId: String
                get() = accountId.toString()
        }
    }

    class AddSubscriptionIdColumn(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : UserDatabaseChange.ColumnChange(connectionSource, database) {

        override fun performChange() {
            // Existing rows get -1. The statement becomes ALTER TABLE <sim table> ADD COLUMN
            // subscription_id INTEGER DEFAULT -1, and nothing runs if the column already exists.
            addIntegerColumn(SdkSimEntity::class.java, "subscription_id", -1)
        }
    }

    class AddCoverageColumns(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : UserDatabaseChange.ColumnChange(connectionSource, database) {

        override fun performChange() {
            // Both columns default to the code of COVERAGE_UNKNOWN, so SIM rows written before
            // this version hold the unknown-coverage code.
            with(CoverageLevel.COVERAGE_UNKNOWN) {
                addIntegerColumn(SdkSimEntity::class.java, "network_coverage", this.getValue())
                addIntegerColumn(SdkSimEntity::class.java, "cell_coverage", this.getValue())
            }
        }
    }

    class CreateTemporalIdTable(connectionSource: ConnectionSource) : UserDatabaseChange(connectionSource) {

        override fun performChange() {
            // Uses createTableIfNotExists, so running this step again leaves an existing table as
            // it is.
            createTable(TemporalIdEntity::class.java)
        }
    }

    class MigrateToV4(private val connectionSource: ConnectionSource, private val database: SQLiteDatabase) :
        UserDatabaseChange(connectionSource) {

        /**
         * Rebuilds both tables before dropping the two legacy tables. The drops pass ignoreErrors
         * as true and are also wrapped in try blocks, so a missing table does not stop the step.
         */
        override fun performChange() {
            migrateAccountInfoTable(database)
            migrateSdkSimTable(database)
            try {
                TableUtils.dropTable<UserInfo, String>(connectionSource, UserInfo::class.java, true)
            } catch (e: Exception) {
                // no-op
            }
            try {
                TableUtils.dropTable<AccessToken, String>(connectionSource, AccessToken::class.java, true)
            } catch (e: Exception) {
                // no-op
            }
        }

        /**
         * Moves the account table aside, recreates it with the current schema and copies the
         * backed-up rows into it.
         */
        private fun migrateAccountInfoTable(database: SQLiteDatabase) {
            val tableName = AccountInfoEntity::class.java.tableName()
            val oldName = AccountInfoEntity::class.java.oldTableName()
            try {
                // A failed rename, for example on an absent table, is only logged. The create
                // below then keeps or makes the table, the read of the backup name fails and is
                // logged, and no rows are copied.
                database.execSQL("ALTER TABLE $tableName RENAME TO $oldName")
            } catch (e: Exception) {
                Logger.tag("DATABASE").error(
                    e,
                    "Error renaming Table $tableName to $oldName"
                )
            }

            Logger.tag("DATABASE").info("Create new $tableName")
            createTable(AccountInfoEntity::class.java)

            getDao(AccountInfoEntity::class.java).apply {
                // callBatchTasks groups the inserts and the drop into one ORMLite batch. A failed
                // insert is logged and the loop moves on to the next row.
                callBatchTasks {
                    readAccountRows(oldName).forEach {
                        try {
                            createOrUpdate(it)
                        } catch (e: Exception) {
                            Logger.tag("DATABASE").error(
                                e,
                                "Error inserting element in $tableName"
                            )
                        }
                    }

                    try {
                        // The backup is dropped even when some rows failed to copy, so those rows
                        // are not kept anywhere.
                        database.execSQL("DROP TABLE $oldName")
                    } catch (e: Exception) {
                        Logger.tag("DATABASE").error(
                            e,
                            "Error dropping $oldName"
                        )
                    }
                }
            }
        }

        /**
         * Same rename, create, copy and drop sequence as for accounts, applied to the SIM table
         * with every SIM column carried over.
         */
        private fun migrateSdkSimTable(database: SQLiteDatabase) {
            val tableName = SdkSimEntity::class.java.tableName()
            val oldName = SdkSimEntity::class.java.oldTableName()
            try {
                database.execSQL("ALTER TABLE $tableName RENAME TO $oldName")
            } catch (e: Exception) {
                Logger.tag("DATABASE").error(
                    e,
                    "Error renaming Table $tableName to $oldName"
                )
            }

            Logger.tag("DATABASE").info("Create new $tableName")
            createTable(SdkSimEntity::class.java)

            getDao(SdkSimEntity::class.java).apply {
                callBatchTasks {
                    readSimRows(oldName).forEach {
                        try {
                            // Passes the backup row to a fresh SdkSimEntity through the entity's
                            // invoke operator and stores the result.
                            createOrUpdate(SdkSimEntity()(it))
                        } catch (e: Exception) {
                            Logger.tag("DATABASE").error(
                                e,
                                "Error inserting element in $tableName"
                            )
                        }
                    }

                    try {
                        database.execSQL("DROP TABLE $oldName")
                    } catch (e: Exception) {
                        Logger.tag("DATABASE").error(
                            e,
                            "Error dropping $oldName"
                        )
                    }
                }
            }

        }

        /**
         * Reads every backup row into new entities that carry only the account id and the creation
         * timestamp. The plan id is not copied here.
         */
        private fun readAccountRows(tableName: String): List<AccountInfoEntity> {
            var cursor: Cursor? = null
            val entityList: MutableList<AccountInfoEntity> = mutableListOf()
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                if (cursor != null && cursor.moveToFirst()) {
                    // Visits each row once: the loop ends when isLast is true or moveToNext
                    // returns false. A row that throws is skipped without logging.
                    do {
                        try {
                            val weplanAccountId = cursor.getString(cursor.getColumnIndex("id_weplan_account"))
                            val creationTimestamp = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
                            entityList.add(
                                AccountInfoEntity().apply {
                                    update(AccountRow(creationTimestamp, weplanAccountId))
                                }
                            )

                        } catch (e: Exception) {
                            // no-op
                        }

                    } while (!cursor.isLast && cursor.moveToNext())
                }
            } catch (e: Exception) {
                // A failing query is logged, and the method returns whatever was collected before
                // it, possibly an empty list.
                Logger.tag("DATABASE").error(
                    e,
                    "Error getting old Account data"
                )
            } finally {
                cursor?.close()
            }

            return entityList
        }

        /**
         * Collects every readable backup SIM row, using the same loop and skip-on-error rules as
         * readAccountRows.
         */
        private fun readSimRows(tableName: String): List<SdkSim> {
            var cursor: Cursor? = null
            val entityList: MutableList<SdkSim> = mutableListOf()
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            entityList.add(
                                readSimRow(cursor)
                            )

                        } catch (e: Exception) {
                            // no-op
                        }

                    } while (!cursor.isLast && cursor.moveToNext())
                }
            } catch (e: Exception) {
                Logger.tag("DATABASE").error(
                    e,
                    "Error getting old SdkSim data"
                )
            } finally {
                cursor?.close()
            }

            return entityList
        }

        /**
         * Reads each column by name. A missing column, or a NULL where SdkSimRow needs a non-null
         * String, throws, and readSimRows then leaves that row out.
         */
        private fun readSimRow(cursor: Cursor): SdkSim {
            val weplanAccountId = cursor.getString(cursor.getColumnIndex("id_weplan_account"))
            val creationTimestamp = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
            val planId = cursor.getString(cursor.getColumnIndex("id_relation_line_plan"))
            val subscriptionId = cursor.getInt(cursor.getColumnIndex("subscription_id"))
            val countryIso = cursor.getString(cursor.getColumnIndex("country_iso"))
            val mcc = cursor.getInt(cursor.getColumnIndex("mcc"))
            val mnc = cursor.getInt(cursor.getColumnIndex("mnc"))
            val carrierName = cursor.getString(cursor.getColumnIndex("carrier_name"))
            val displayName = cursor.getString(cursor.getColumnIndex("display_name"))
            val networkCoverage = cursor.getInt(cursor.getColumnIndex("network_coverage"))
            val cellCoverage = cursor.getInt(cursor.getColumnIndex("cell_coverage"))

            return SdkSimRow(
                mcc,
                mnc,
                carrierName,
                displayName,
                countryIso,
                subscriptionId,
                creationTimestamp,
                weplanAccountId,
                planId,
                networkCoverage,
                cellCoverage
            )
        }

        /**
         * Appends "_old" to the mapped table name, so a table named X is backed up as X_old.
         */
        private fun <T> Class<T>.oldTableName() = "${tableName()}_old"

        /**
         * Holds one backup row. Coverage stays as integer codes and is converted with
         * CoverageLevel.fromValue on every read, and creationDate builds a new WeplanDate on each
         * access.
         */
        class SdkSimRow(
            override val mcc: Int,
            override val mnc: Int,
            override val carrierName: String,
            override val displayName: String,
            override val countryIso: String,
            override val subscriptionId: Int,
            private val creationTimestamp: Long,
            override val weplanAccountId: String,
            override val relationLinePlanId: String,
            private val networkCoverageCode: Int,
            private val cellCoverageCode: Int
        ) : SdkSim {

            override val creationDate: WeplanDate
                get() = WeplanDate(creationTimestamp)

            override val networkCoverage: CoverageLevel
                get() = CoverageLevel.fromValue(networkCoverageCode)

            override val cellCoverage: CoverageLevel
                get() = CoverageLevel.fromValue(cellCoverageCode)
        }

        /**
         * Minimal BasicSdkAccount that feeds the entity's update call with the id and timestamp
         * read from the backup table.
         */
        class AccountRow(
            private val creationTimestamp: Long,
            override val weplanAccountId: String
        ) : BasicSdkAccount {

            override val creationDate: WeplanDate
                get() = WeplanDate(creationTimestamp)
        }

        /**
         * The explicit table names let performChange drop these tables through TableUtils with
         * only the class.
         */
        @DatabaseTable(tableName = "access_token")
        class AccessToken : IdEntity()

        @DatabaseTable(tableName = "user_info")
        class UserInfo : IdEntity()
    }

    /**
     * Writes one account record outside the versioned steps, through the UserDatabaseHelper
     * singleton.
     */
    class AccountInfoWriter(private val context: Context) {

        /**
         * In the first run block, this@run is the CreationAccount handed to updateExtra. The
         * second run receives the built entity and writes it with createOrUpdate through a
         * RuntimeExceptionDao, so SQL errors surface as unchecked exceptions.
         */
        fun insert(creation: WeplanDate, accountId: Int, planId: Int) {
            CreationAccount(creation, accountId, planId)
                .run {
                    AccountInfoEntity().apply {
                        invoke(creation)
                        updateExtra(this@run)
                    }
                }
                .run {
                    // perform inserting on database
                    UserDatabaseHelper.getInstance(context)
                        .getRuntimeExceptionDao<RuntimeExceptionDao<AccountInfoEntity, *>, AccountInfoEntity>(AccountInfoEntity::class.java)
                        .createOrUpdate(this)
                }

        }

        class CreationAccount(
            private val date: WeplanDate,
            private val accountId: Int,
            private val planId: Int): SdkAccount {

            /**
             * Keeps the given date as it is, unlike the other accounts here, which build a new
             * WeplanDate on each read.
             */
            override val creationDate = date

            override val relationLinePlanId: String
                get() = planId.toString()

            override val weplanAccountId: String
                get() = accountId.toString()
        }
    }

    /**
     * Adds columns to an existing table only when they are absent, which keeps each step safe to
     * run again on a table that already has the column.
     */
    abstract class ColumnChange(
        connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : UserDatabaseChange(connectionSource) {

        /**
         * Builds ALTER TABLE <table> ADD COLUMN <name> <type> followed by the default clause, and
         * runs it through the entity's DAO only when hasColumn reports the column is absent.
         */
        private fun <T> addColumn(clazz: Class<T>, columnName: String, columnType: String, defaultValue: String?) {
            if (!hasColumn(database, clazz, columnName)) {
                val sql = "ALTER TABLE ${clazz.tableName()} ADD COLUMN $columnName $columnType ${defaultValue.defaultClause()}"
                getDao(clazz).executeRawNoArgs(sql)
            }
        }

        /**
         * Turns the default into text for the SQL, so -1 becomes "-1" and yields DEFAULT -1.
         */
        fun <T> addIntegerColumn(clazz: Class<T>, columnName: String, defaultValue: Int?) {
            addColumn(clazz, columnName, "INTEGER", defaultValue.toString())
        }

        /**
         * Gives a DEFAULT clause for a non-null value and nothing for null, which leaves the
         * column without a default.
         */
        private fun String?.defaultClause(): String {
            return this?.let { value -> "DEFAULT $value" } ?: ""
        }
    }

    /**
     * Creates the table only if it is absent. An SQLException is logged and not rethrown, so the
     * calling step carries on even if creation fails.
     */
    fun <T> createTable(clazz: Class<T>) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, clazz)
        } catch (e: SQLException) {
            Logger.tag("DATABASE").error(e, "Can't create table ${clazz.simpleName}")
        }
    }

    /**
     * Reports whether the mapped table currently has the named column, answering false on any
     * error.
     */
    fun <T> hasColumn(database: SQLiteDatabase, clazz: Class<T>, columnName: String): Boolean {
        var cursor: Cursor? = null
        var value = false
        try {
            // LIMIT 0 returns no rows but still exposes the column names, which is all
            // getColumnIndex needs.
            cursor = database.rawQuery("SELECT * FROM `${clazz.tableName()}` LIMIT 0", null)
            val columnIndex = cursor?.getColumnIndex(columnName) ?: -1
            // getColumnIndex gives -1 for an unknown column, and a null cursor maps to -1 as well.
            // A failing query, such as one on a missing table, leaves the result false.
            if (columnIndex != -1) {
                value = true
            }
        } catch (e: Exception) {
            // skip
        } finally {
            cursor?.close()
        }

        return value
    }

    /**
     * Fixes the id type to Any so callers need only the entity class. An SQLException from
     * DaoManager propagates to the caller.
     */
    @Throws(SQLException::class)
    fun <T> getDao(clazz: Class<T>) = createDao<BaseDaoImpl<T, Any>, T, Any>(clazz)

    /**
     * The DAO type is inferred from the call site, and the DAO is built over this change's
     * connection source.
     */
    @Throws(SQLException::class)
    fun <DAO : Dao<T, ID>, T, ID> createDao(clazz: Class<T>): DAO {
        return DaoManager.createDao<DAO, T>(connectionSource, clazz)
    }
}
