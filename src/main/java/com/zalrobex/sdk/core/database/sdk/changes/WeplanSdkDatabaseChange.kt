/*
 * Defines the SDK database's schema steps, one per schema version. get maps a version number to a
 * change object, and its execute creates a table, adds columns, drops tables, moves account data
 * out, or rebuilds whole tables. Column additions go through AbstractColumnChange, which probes
 * the table with hasColumn and only then sends ALTER TABLE ADD COLUMN, so a repeated step leaves
 * the schema as it was. Rebuilds go through AbstractEntityMigration: the table is renamed with an
 * _old suffix and created afresh, each old row is parsed into a Kpi and written back as a new
 * entity, and the old table is dropped. All steps share one ConnectionSource for ORMLite DAOs and
 * TableUtils, and column and rebuild steps also read through the raw SQLiteDatabase.
 */
package com.zalrobex.sdk.core.database.sdk.changes

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.database.user.changes.UserDatabaseChange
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
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.AccountInfo
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellDataNormalization
import com.zalrobex.weplansdk.CoverageLevel
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.DatabaseChange
import com.zalrobex.weplansdk.DuplexMode
import com.zalrobex.weplansdk.LocationCellNormalization
import com.zalrobex.weplansdk.GlobalThroughputNormalization
import com.zalrobex.weplansdk.IndoorNormalization
import com.zalrobex.weplansdk.Kpi
import com.zalrobex.weplansdk.Mobility
import com.zalrobex.weplansdk.NrFrequencyRange
import com.zalrobex.weplansdk.NrState
import com.zalrobex.weplansdk.KpiOrigin
import com.zalrobex.weplansdk.PhoneCallNormalization
import com.zalrobex.weplansdk.PingNormalization
import com.zalrobex.weplansdk.RoamingState
import com.zalrobex.weplansdk.RssiRangeDefaults
import com.zalrobex.weplansdk.TableNames
import com.zalrobex.weplansdk.Trigger
import com.zalrobex.weplansdk.WifiNormalization
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTable
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import java.util.concurrent.Callable

/**
 * Root of every schema step. It holds the ConnectionSource that createTable, getBaseDao and getDao
 * use, and each nested subclass supplies the execute method of DatabaseChange. The property is
 * private, so subclasses that call TableUtils directly keep their own connectionSource reference.
 */
sealed class WeplanSdkDatabaseChange(
    private val connectionSource: ConnectionSource
) : DatabaseChange {

    companion object {
        /**
         * Returns the step for exactly one target version and runs nothing itself, so moving a
         * database across several versions means asking for and executing each version in turn.
         * Versions with no case here fall to NoOpChange, for example 6, 17, 29, 0 or anything
         * above 85, and so do versions 3, 5, 20, 21, 26 and 28, which are listed explicitly.
         */
        fun get(
            context: Context,
            connectionSource: ConnectionSource,
            database: SQLiteDatabase,
            version: Int
        ): WeplanSdkDatabaseChange {
            return when (version) {
                // A listed version that maps to NoOpChange behaves the same as an unlisted one; it
                // only makes the mapping explicit.
                3 -> NoOpChange(connectionSource)
                4 -> PreferenceCreateChange(connectionSource)
                5 -> NoOpChange(connectionSource)
                7 -> CellIdentityCreateChange(connectionSource)
                // This step alone among the column and table steps needs the Context, because it
                // writes the account data through the user database's writer.
                8 -> MigrateAccountDataToUserModule(context, connectionSource, database)
                9 -> WifiBssidChange(connectionSource, database)
                10 -> PingCreateChange(connectionSource)
                11 -> CellDataReconnectionChange(connectionSource, database)
                12 -> ProviderRangeChange(connectionSource, database)
                13 -> ScanWifiSnapshotCreateChange(connectionSource)
                // Versions 14 and 15 both create the LocationGroup table. Creation is
                // create-if-not-exists, so version 15 only builds the table when version 14 left
                // none behind.
                14 -> LocationGroupCreateChange(connectionSource)
                15 -> LocationGroupRecreateChange(connectionSource)
                16 -> GlobalThroughputCreateChange(connectionSource)
                18 -> PhoneCallCreateChange(connectionSource)
                // From this point, many steps take the raw SQLiteDatabase as well, because they
                // add columns and must check for them first.
                19 -> ScanWifiMobilityChange(connectionSource, database)
                20 -> NoOpChange(connectionSource)
                21 -> NoOpChange(connectionSource)
                22 -> LocationGroupMobilityChange(connectionSource, database)
                23 -> GlobalThroughputSessionChange(connectionSource, database)
                24 -> PhoneCallMobilityChange(connectionSource, database)
                25 -> PingScreenStateChange(connectionSource, database)
                26 -> NoOpChange(connectionSource)
                27 -> IndoorCreateChange(connectionSource)
                28 -> NoOpChange(connectionSource)
                30 -> DataRoamingChange(connectionSource, database)
                31 -> WifiDataChange(connectionSource, database)
                32 -> IndoorDataSimStatusChange(connectionSource, database)
                33 -> DataSimConnectionStatusChange(connectionSource, database)
                34 -> SdkVersionChange(connectionSource, database)
                35 -> CallStatusChange(connectionSource, database)
                36 -> LocationCellCreateChange(connectionSource)
                37 -> LocationSecondaryCellsChange(connectionSource, database)
                38 -> LocationConnectionChange(connectionSource, database)
                39 -> IndoorNeighbouringCellsChange(connectionSource, database)
                40 -> RemoveCallDeprecatedClasses(connectionSource)
                // Versions 41 and 48 both map to GlobalServiceStateChange. Whichever runs second
                // finds the service_state column already present and adds nothing.
                41 -> GlobalServiceStateChange(connectionSource, database)
                42 -> DataConnectivityChange(connectionSource, database)
                43 -> DeviceColumnChange(connectionSource, database)
                44 -> CoverageDefaultChange(connectionSource, database)
                45 -> CellDataNrStateChange(connectionSource, database)
                46 -> ServiceStateIndoorChange(connectionSource, database)
                47 -> SecondaryCellTypeChange(connectionSource, database)
                48 -> GlobalServiceStateChange(connectionSource, database)
                49 -> IndoorDeviceChange(connectionSource, database)
                50 -> VideoCreateChange(connectionSource)
                // Versions 51, 56, 82 and 83 rebuild whole tables through AbstractEntityMigration
                // subclasses rather than adding columns, and they also take the Context.
                51 -> MultiNormalizationChange(context, connectionSource, database)
                52 -> SubscriptionIdChange(connectionSource, database)
                53 -> CellDataCarrierAggregationChange(connectionSource, database)
                54 -> CellTimestampChange(connectionSource, database)
                55 -> ProcessInfoChange(connectionSource, database)
                56 -> PingNormalizationChange(context, connectionSource, database)
                57 -> DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(connectionSource)
                58 -> AppForegroundChange(connectionSource, database)
                59 -> IdleStateChange(connectionSource, database)
                60 -> WifiProviderPrivateIpChange(connectionSource, database)
                61 -> WifiTxStatsChange(connectionSource, database)
                62 -> CellDbmRangeChange(connectionSource, database)
                63 -> WebCreateChange(connectionSource)
                64 -> SecondaryCellListChange(connectionSource, database)
                65 -> PhoneCallCallTypeChange(connectionSource, database)
                66 -> CellDataCallTypeChange(connectionSource, database)
                67 -> SpeedTestCreateChange(connectionSource)
                68 -> GlobalThroughputHistogramChange(connectionSource, database)
                69 -> PhoneCallDurationChange(connectionSource, database)
                70 -> OriginDefaultChange(connectionSource, database)
                71 -> HostTestIdChange(connectionSource, database)
                72 -> WifiProviderAsnChange(connectionSource, database)
                73 -> TriggerDefaultChange(connectionSource, database)
                74 -> CellFallbackChange(connectionSource, database)
                75 -> DataSubscriptionDefaultChange(connectionSource, database)
                76 -> CellDataDataSubscriptionChange(connectionSource, database)
                77 -> CellDataNrFrequencyRangeChange(connectionSource, database)
                78 -> PhoneCallDataSubscriptionChange(connectionSource, database)
                79 -> DeleteLegacyKpiClasses(connectionSource)
                80 -> CallTypeDefaultChange(connectionSource, database)
                81 -> PhoneCallNeighbourCellsChange(connectionSource, database)
                82 -> LocationCellNormalizationChange(context, connectionSource, database)
                83 -> PhoneCallNormalizationChange(context, connectionSource, database)
                84 -> SdkConfigValidatedChange(connectionSource, database)
                // Version 85 is the highest case, so any larger number reaching this method gets a
                // NoOpChange.
                85 -> CellDataCoverageChange(connectionSource, database)
                else -> NoOpChange(connectionSource)
            }
        }
    }

    /**
     * Creates the table described by the ORMLite annotations on clazz unless a table of that name
     * already exists, so a second call for the same class has no effect. An SQLException is logged
     * and swallowed: the step carries on, and its caller cannot tell whether the table exists.
     */
    fun <T> createTable(clazz: Class<T>) {
        try {
            Logger.tag("DATABASE").info("Creating table ${TableNames.get(clazz)}")
            // TableUtils builds the CREATE TABLE IF NOT EXISTS statement from the entity's field
            // annotations, so the new table gets the current mapping, including columns that older
            // steps would otherwise have to add.
            TableUtils.createTableIfNotExists<T>(connectionSource, clazz)
            Logger.tag("DATABASE").info("Created table ${TableNames.get(clazz)}")
        } catch (e: SQLException) {
            // The error is logged rather than rethrown, so later statements in the same execute
            // still run even when this table could not be created.
            Logger.tag("DATABASE").error(e, "Can't create table ${TableNames.get(clazz)}")
        }
    }

    /**
     * Reports whether the table for clazz has a column named field. getColumnIndex returns -1 for
     * a name that is absent, and any exception from the query, such as a missing table, yields
     * false. Example: on a table whose columns are _id and mobility, field "mobility" gives true
     * and "total_wifi" gives false.
     */
    fun <T> SQLiteDatabase.hasColumn(clazz: Class<T>, field: String): Boolean {
        var cursor: Cursor? = null
        try {
            // Only the column names are needed, no rows
            cursor = rawQuery("SELECT * FROM `${TableNames.get(clazz)}` LIMIT 0", null)
            // A null cursor counts as no column, so the caller then attempts to add it.
            return cursor != null && cursor.getColumnIndex(field) != -1
        } catch (e: Exception) {
            // False here means the caller attempts the ALTER TABLE anyway, and against a missing
            // table that statement fails in its own turn.
            return false
        } finally {
            // Closed in finally so the cursor is released on both the return path and the
            // exception path.
            cursor?.close()
        }
    }

    /**
     * Base for steps that only add columns. It keeps the raw database so hasColumn can inspect a
     * table before any ALTER TABLE is sent through the ORMLite DAO. Subclasses call
     * addIntegerField and addTextField from execute, and the columns are added in the order of
     * those calls.
     */
    abstract class AbstractColumnChange(connectionSource: ConnectionSource,
        private val database: SQLiteDatabase) : WeplanSdkDatabaseChange(connectionSource) {

        /**
         * Adds the column only when hasColumn reports it absent, which makes a repeated run skip
         * columns that already exist. In SQLite, existing rows take the default for the new
         * column, or NULL when no default clause is given. An SQLException from the ALTER is not
         * caught here, so it leaves execute. Example: PingEntity, "screen_state", INTEGER and null
         * produce ALTER TABLE with ADD COLUMN screen_state INTEGER and an empty default clause.
         */
        private fun <T> addColumn(clazz: Class<T>, field: String, type: String, defaultValue: String?) {
            if (!database.hasColumn(clazz, field)) {
                Logger.tag("DATABASE").info("Adding field '$field' of type $type to table ${TableNames.get(clazz)} with default value of $defaultValue")
                // The table and column names are spliced in unquoted, so they have to be plain SQL
                // identifiers.
                getBaseDao(clazz).executeRawNoArgs("ALTER TABLE ${TableNames.get(clazz)} ADD COLUMN $field $type ${defaultClause(defaultValue)}")
            }
        }

        /**
         * The default goes into the SQL as a bare number. For example, -1 gives DEFAULT -1, 0
         * gives DEFAULT 0, and null leaves out the default clause.
         */
        fun <T> addIntegerField(clazz: Class<T>, field: String, defaultValue: Int? = null) {
            addColumn(clazz, field, "INTEGER", defaultValue?.toString())
        }

        fun <T> addTextField(clazz: Class<T>, field: String, defaultValue: String? = null) {
            // A non-null default is wrapped in single quotes, so a value like "[]" becomes DEFAULT
            // '[]' and "0" becomes the text '0', not a number.
            addColumn(clazz, field, "TEXT", defaultValue?.let { "'$it'" })
        }

        /**
         * Turns a non-null default into the text "DEFAULT " followed by that value, and turns null
         * into an empty string. Either way, the ALTER statement ends in a clause or in trailing
         * spaces only.
         */
        private fun defaultClause(defaultValue: String?): String {
            return defaultValue?.let { "DEFAULT $defaultValue" } ?: ""
        }

    }

    /**
     * Rebuilds one table. execute renames the table to <name>_old and creates a fresh one from the
     * current entity mapping. It then turns every old row into a SYNC value through parse, fills a
     * new ENTITY from that value, writes the entity, and drops the old table. Subclasses supply
     * only parse and the entity factory. execute is final, so every table follows the same order
     * of rename, create, copy and drop.
     */
    abstract class AbstractEntityMigration<MODEL : Datable, SYNC : Kpi, ENTITY : SyncableEntity<SYNC>>(
        connectionSource: ConnectionSource,
        private val database: SQLiteDatabase,
        private val createEntityInstance: () -> ENTITY
    ) : WeplanSdkDatabaseChange(connectionSource) {

        /**
         * Obtained by calling the factory once at construction. It names both the live table and
         * the _old table, and the batch in migrateTable calls the factory again for each copied
         * row.
         */
        val entityClass: Class<ENTITY> = createEntityInstance().javaClass

        /**
         * Runs the whole rebuild with no guard of its own, so any exception that escapes
         * migrateTable reaches the caller. The normalization steps below catch such exceptions per
         * migration.
         */
        final override fun execute() {
            database.migrateTable()
        }

        /**
         * Converts the current cursor row of the _old table into a Kpi. Returning null skips that
         * row quietly, and a thrown exception is logged and also skips the row.
         */
        abstract fun parse(cursor: Cursor): SYNC?

        private fun getOldData(tableName: String = getOldTableName(entityClass)): List<SYNC> {
            // Collects every parseable row of the _old table before any insert happens. If the
            // query fails, for example because the rename did not take place, the error is logged
            // and an empty list is returned, so nothing is copied.
            val list = ArrayList<SYNC>()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery("SELECT * FROM `$tableName`", null)
                // moveToFirst returns false on an empty table, so an empty _old table yields an
                // empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    // The loop stops once the current row is the last one, because isLast is
                    // checked before moveToNext is called.
                    do {
                        try {
                            // parse is called inside its own try, so one malformed row costs only
                            // that row and the rest are still read.
                            val data = parse(cursor)
                            if (data != null) {
                                list.add(data)
                            }
                        } catch (exception: Exception) {
                            Logger.tag("DATABASE").error(exception, "Error parsing old row in $tableName")
                        }
                    } while (!cursor.isLast && cursor.moveToNext())
                }
            } catch (exception: Exception) {
                // This outer catch covers failures of the query itself or of cursor movement, and
                // whatever rows were collected before the failure are still returned.
                Logger.tag("DATABASE").error(exception, "Error getting old LocationCell data")
            } finally {
                // The cursor is closed whether the rows were read fully or an exception ended the
                // read early.
                cursor?.close()
            }
            return list
        }

        /**
         * Appends _old to the table name from TableNames, so a table called X is moved to X_old
         * during the rebuild.
         */
        private fun <T> getOldTableName(clazz: Class<T>): String {
            return "${TableNames.get(clazz)}_old"
        }

        /**
         * If the rename fails, it is only logged. createTable then leaves the existing table as it
         * is, getOldData finds no _old table, the copy writes nothing, and the DROP of the _old
         * table fails and is logged. The table ends up unchanged.
         */
        private fun SQLiteDatabase.migrateTable() {
            val tableName = TableNames.get(entityClass)
            val tableNameOld = getOldTableName(entityClass)
            try {
                // Raw SQL on the SQLiteDatabase with unquoted names. The rename has to happen
                // before createTable, or the create-if-not-exists call would see the old table and
                // keep its schema.
                execSQL("ALTER TABLE $tableName RENAME TO $tableNameOld")
            } catch (exception: Exception) {
                Logger.tag("DATABASE").error(exception, "Error renaming Table $tableName to $tableNameOld")
            }
            Logger.tag("DATABASE").info("Create new $tableName")
            // This has to come after the rename: while the old name is still taken,
            // create-if-not-exists would keep the old schema and the copy would write back into
            // the same table it reads.
            createTable(entityClass)
            // This DAO is bound to the freshly created table, and every converted row is written
            // through it.
            val dao = getBaseDao(entityClass)
            // The whole copy and the final drop run as one callable handed to ORMLite's
            // callBatchTasks on this DAO, rather than as separate calls.
            dao.callBatchTasks(Callable<Void?> {
                // getOldData reads every old row into memory before the first insert, so the old
                // table is fully read before anything is written.
                getOldData().forEach { data ->
                    try {
                        // A fresh entity is made for each row, so fields set for one row cannot
                        // carry over to the next.
                        val entity = createEntityInstance()
                        // The version number and name come from the parsed Kpi, so a rebuilt row
                        // keeps the SDK version it was recorded with.
                        entity.setSdkInfo(data.sdkVersion, data.sdkVersionName)
                        // The subscription id and the common fields come from the same parsed
                        // value.
                        entity.setCommonInfo(data.subscriptionId, data)
                        // The entity-specific fields are filled last, from the same Kpi.
                        entity.setCustomData(data)
                        // Each insert has its own try, so a row that fails to be written is logged
                        // and the copy moves on to the next one.
                        dao.createOrUpdate(entity)
                    } catch (exception: Exception) {
                        Logger.tag("DATABASE").error(exception, "Error inserting element in $tableName")
                    }
                }
                try {
                    // The drop runs after the copy no matter how many rows were skipped, and a
                    // failure here is only logged.
                    execSQL("DROP TABLE $tableNameOld")
                } catch (exception: Exception) {
                    Logger.tag("DATABASE").error(exception, "Error dropping $tableNameOld")
                }
                // Callable<Void?> must return a value, and null is the only value available for
                // Void.
                null
            })
        }
    }

    /**
     * Casts the DAO from getDao to BaseDaoImpl, so callers can use executeRawNoArgs,
     * callBatchTasks and createOrUpdate on it. The id type stays Any because these uses never need
     * a typed id.
     */
    fun <T> getBaseDao(clazz: Class<T>): BaseDaoImpl<T, Any> {
        return getDao<Dao<T, Any>, T, Any>(clazz) as BaseDaoImpl<T, Any>
    }

    /**
     * Asks ORMLite's DaoManager for a DAO over clazz on this step's connection source. The caller
     * chooses DAO and ID through the type parameters.
     */
    fun <DAO: Dao<T, ID>, T, ID> getDao(clazz: Class<T>): DAO {
        return DaoManager.createDao<DAO, T>(connectionSource, clazz)
    }

    /**
     * Minimal ORMLite mapping with only a generated _id column. The nested classes used just for
     * dropping obsolete tables extend it, so TableUtils.dropTable gets an annotated class that
     * carries each table's name.
     */
    abstract class BaseEntity {
        @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
        private var id: Int = 0
    }

    // ***************************************************************************************
    // ***************************************************************************************

    class NoOpChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        /**
         * Leaves the schema unchanged. get returns this step for versions that need no work and
         * for any version it does not list.
         */
        override fun execute() {
            // Do nothing
        }
    }

    // ***************************************************************************************

    class PreferenceCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table Preference")

            // Create-if-not-exists, so this step does nothing further on a database that already
            // has the Preference table.
            createTable(SdkPreferenceEntity::class.java)
        }
    }

    // ***************************************************************************************

    class CellIdentityCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table CellIdentity")

            // Same create-if-not-exists pattern. An existing CellIdentity table keeps its current
            // columns.
            createTable(CellIdentityEntity::class.java)
        }
    }

    // ***************************************************************************************
    /**
     * Copies the account info to the user database and then drops the account_info and
     * access_token tables.
     */
    class MigrateAccountDataToUserModule(
        private val context: Context, private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : WeplanSdkDatabaseChange(connectionSource) {

        /**
         * Copies first and drops afterwards, so the account data reaches the user database before
         * the tables it came from are removed. When readAccountInfo returns null, nothing is
         * inserted, but both tables are still dropped.
         */
        override fun execute() {
            val accountInfo = readAccountInfo(database)
            if (accountInfo != null) {
                val accountHandler = UserDatabaseChange.AccountInfoWriter(context)
                // The account and line-plan ids are converted with toInt before being handed to
                // the user database's writer, together with the creation date.
                accountHandler.insert(accountInfo.creationDate, accountInfo.weplanAccountId.toInt(), accountInfo.relationLinePlanId.toInt())
            }

            // Drop both tables
            try {
                // dropTable is called with ignoreErrors set to true, and the surrounding catch
                // covers anything still thrown, so a missing account_info table does not stop the
                // access_token drop.
                TableUtils.dropTable<AccountInfoEntity, Any>(connectionSource, AccountInfoEntity::class.java, true)
            } catch (exception: Exception) {
                // It does not exists
            }
            try {
                // Dropped independently of the previous table, with the same error handling.
                TableUtils.dropTable<AccessTokenEntity, Any>(connectionSource, AccessTokenEntity::class.java, true)
            } catch (exception: Exception) {
                // It does not exists
            }
        }

        /**
         * Reads only the first row of account_info and takes id_weplan_account,
         * id_relation_line_plan and creation_timestamp by column name. Any failure, including a
         * missing table, is logged and yields null, which makes execute skip the insert.
         */
        private fun readAccountInfo(database: SQLiteDatabase): AccountInfo? {
            var snapshot: AccountInfo? = null
            var cursor: Cursor? = null
            try {
                // LIMIT 1 means that when several account rows exist, only the first one returned
                // is migrated.
                cursor = database.rawQuery("SELECT * FROM `account_info` LIMIT 1", null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    val weplanAccountId = cursor.getInt(cursor.getColumnIndex("id_weplan_account"))
                    val relationLinePlanId = cursor.getInt(cursor.getColumnIndex("id_relation_line_plan"))
                    val creationDate = cursor.getLong(cursor.getColumnIndex("creation_timestamp"))
                    // The snapshot is built from the three values read from the row and is
                    // returned as an AccountInfo.
                    snapshot = AccountInfoSnapshot(creationDate, weplanAccountId, relationLinePlanId)
                }
            } catch (exception: Exception) {
                Logger.error(exception, "Error trying to get current Account info from sdk database")
            } finally {
                // The cursor is closed on both the success and failure paths before the snapshot
                // is returned.
                cursor?.close()
            }
            return snapshot
        }

        /**
         * Carries only the table name account_info, so dropTable has a mapped class to work from.
         */
        @DatabaseTable(tableName = "account_info")
        class AccountInfoEntity: BaseEntity()

        /**
         * The same drop-only mapping, here for the access_token table.
         */
        @DatabaseTable(tableName = "access_token")
        class AccessTokenEntity: BaseEntity()
    }

    // ***************************************************************************************

    class WifiBssidChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addWifiBssid() {
            // A text column with no default, so wifi provider rows that already exist hold NULL
            // for wifi_bssid.
            addTextField(WifiProviderEntity::class.java, "wifi_bssid")
        }

        private fun addProviderIpRange() {
            // This step also touches the cell data table: rows already there get NULL for
            // provider_ip_range.
            addTextField(CellDataEntity::class.java, "provider_ip_range")
        }

        /**
         * The two additions are independent and touch different tables, so their order changes
         * nothing.
         */
        override fun execute() {
            addWifiBssid()
            addProviderIpRange()
        }
    }

    // ***************************************************************************************

    class PingCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table Ping")

            createTable(PingEntity::class.java)
        }
    }

    // ***************************************************************************************

    class CellDataReconnectionChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addFirstTimestamp() {
            // Rows that already exist get 0 for first_timestamp instead of NULL.
            addIntegerField(CellDataEntity::class.java, "first_timestamp", 0)
        }

        private fun addReconnection() {
            // Existing cell data rows start with reconnection set to 0.
            addIntegerField(CellDataEntity::class.java, "reconnection", 0)
        }

        override fun execute() {
            addFirstTimestamp()
            addReconnection()
        }
    }

    // ***************************************************************************************

    class ProviderRangeChange(private val connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addCellDataProviderRange() {
            // Both range bounds are text columns with no default, so older cell data rows hold
            // NULL for each.
            addTextField(CellDataEntity::class.java, "provider_range_start")
            addTextField(CellDataEntity::class.java, "provider_range_end")
        }

        // Adds the range columns and empties the wifi provider table
        private fun resetWifiProviderRange(): Int {
            addTextField(WifiProviderEntity::class.java, "range_start")
            addTextField(WifiProviderEntity::class.java, "range_end")
            // Deletes every row of the wifi provider table after the range columns are added, so
            // only rows written later carry them. The row count returned by clearTable is not used
            // by execute.
            return TableUtils.clearTable(connectionSource, WifiProviderEntity::class.java)
        }

        override fun execute() {
            // The wifi provider table is reset before the cell data columns are added. The two
            // tables are separate, so the order only changes which ALTER runs first.
            resetWifiProviderRange()
            addCellDataProviderRange()
        }
    }

    // ***************************************************************************************

    class ScanWifiSnapshotCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table ScanWifiSnapshotEntity")

            // Create-if-not-exists, so an existing scan table is left as it is.
            createTable(ScanWifiSnapshotEntity::class.java)
        }
    }

    // ***************************************************************************************

    class LocationGroupRecreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Recreating table LocationGroupEntity. Should skip in updates")

            // Because creation is create-if-not-exists, this recreate step builds the table only
            // when it is missing; an existing LocationGroup table keeps its rows and columns.
            createTable(LocationGroupEntity::class.java)
        }
    }

    // ***************************************************************************************

    class LocationGroupCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table LocationGroupEntity")

            // Creates the LocationGroup table for version 14. Version 15 targets the same class.
            createTable(LocationGroupEntity::class.java)
        }
    }

    // ***************************************************************************************

    class GlobalThroughputCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table GlobalThroughputEntity")

            // Same create-if-not-exists pattern, for the GlobalThroughput table.
            createTable(GlobalThroughputEntity::class.java)
        }
    }

    // ***************************************************************************************

    class PhoneCallCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table PhoneCallEntity")

            // Same create-if-not-exists pattern, for the PhoneCall table.
            createTable(PhoneCallEntity::class.java)
        }
    }

    // ***************************************************************************************

    class ScanWifiMobilityChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addMobility() {
            // The Mobility.UNKNOWN value is written as a quoted text default, so existing scan
            // rows read as that mobility rather than NULL.
            addTextField(ScanWifiSnapshotEntity::class.java, "mobility", Mobility.UNKNOWN.value)
        }

        private fun addTotalWifi() {
            // Existing scan rows get a total_wifi count of 0.
            addIntegerField(ScanWifiSnapshotEntity::class.java, "total_wifi", 0)
        }

        override fun execute() {
            addMobility()
            addTotalWifi()
        }
    }

    // ***************************************************************************************

    class LocationGroupMobilityChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addMobility() {
            Logger.tag("DATABASE").info("Updating table LocationGroupEntity")
            // No default, so existing LocationGroup rows hold NULL mobility.
            addTextField(LocationGroupEntity::class.java, "mobility")
        }

        override fun execute() {
            addMobility()
        }
    }

    // ***************************************************************************************

    class GlobalThroughputSessionChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {

        private fun addForegroundPackageName() {
            Logger.tag("DATABASE").info("Updating table ${GlobalThroughputEntity::class.java.simpleName}")
            addTextField(GlobalThroughputEntity::class.java, "foreground_package_name")
        }

        private fun addMobility() {
            Logger.tag("DATABASE").info("Updating table ${GlobalThroughputEntity::class.java.simpleName}")
            addTextField(GlobalThroughputEntity::class.java, "mobility")
        }

        private fun addSessionStats() {
            Logger.tag("DATABASE").info("Updating table ${GlobalThroughputEntity::class.java.simpleName}")
            // The column is named sesion_stats, and hasColumn checks that exact string.
            addTextField(GlobalThroughputEntity::class.java, "sesion_stats")
        }

        /**
         * All three columns go on the same table. Each is checked separately, so a partial earlier
         * run only adds the ones still missing.
         */
        override fun execute() {
            addSessionStats()
            addMobility()
            addForegroundPackageName()
        }
    }

    // ***************************************************************************************

    class IndoorCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            Logger.tag("DATABASE").info("Creating table IndoorStatEntity")

            createTable(IndoorEntity::class.java)
        }
    }

    // ***************************************************************************************

    class PhoneCallMobilityChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // offhook_time is an integer with no default, and the two mobility columns are text
            // with none either, so older call rows hold NULL in all three.
            addIntegerField(PhoneCallEntity::class.java, "offhook_time")
            addTextField(PhoneCallEntity::class.java, "mobility_start")
            addTextField(PhoneCallEntity::class.java, "mobility_end")
        }
    }

    // ***************************************************************************************

    class PingScreenStateChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer screen_state and call_state columns have no default, so older ping rows
            // hold NULL for them.
            addIntegerField(PingEntity::class.java, "screen_state")
            addIntegerField(PingEntity::class.java, "call_state")
            addTextField(PingEntity::class.java, "mobility_status")
        }
    }

    // ***************************************************************************************

    class DataRoamingChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer value of RoamingState.Unknown becomes the default, so older cell data
            // rows read as the unknown roaming state.
            addIntegerField(CellDataEntity::class.java, "data_roaming", RoamingState.Unknown.value)
        }
    }

    // ***************************************************************************************

    class WifiDataChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // A text column with no default, so older cell data rows hold NULL wifi data.
            addTextField(CellDataEntity::class.java, "wifi_data")
        }
    }

    // ***************************************************************************************

    class IndoorDataSimStatusChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // No default, so older indoor rows hold NULL for this status.
            addTextField(IndoorEntity::class.java, "data_sim_connection_status")
        }
    }

    // ***************************************************************************************

    class DataSimConnectionStatusChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Five tables get data_sim_connection_status, but the phone call table gets
            // voice_sim_connection_status instead. Every one has no default.
            addTextField(GlobalThroughputEntity::class.java, "data_sim_connection_status")
            addTextField(LocationGroupEntity::class.java, "data_sim_connection_status")
            addTextField(PhoneCallEntity::class.java, "voice_sim_connection_status")
            addTextField(PingEntity::class.java, "data_sim_connection_status")
            addTextField(ScanWifiSnapshotEntity::class.java, "data_sim_connection_status")
            addTextField(CellDataEntity::class.java, "data_sim_connection_status")
        }
    }

    // ***************************************************************************************

    class SdkVersionChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Each of the seven tables gets the same version number and version name as defaults,
            // so every row that already exists carries that pair instead of NULL.
            addIntegerField(CellDataEntity::class.java, "sdk_version", 370)
            // The name is a text default, so it is stored quoted.
            addTextField(CellDataEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(GlobalThroughputEntity::class.java, "sdk_version", 370)
            addTextField(GlobalThroughputEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(IndoorEntity::class.java, "sdk_version", 370)
            addTextField(IndoorEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(LocationGroupEntity::class.java, "sdk_version", 370)
            addTextField(LocationGroupEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(PhoneCallEntity::class.java, "sdk_version", 370)
            addTextField(PhoneCallEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(PingEntity::class.java, "sdk_version", 370)
            addTextField(PingEntity::class.java, "sdk_version_name", "4.2.8")

            addIntegerField(ScanWifiSnapshotEntity::class.java, "sdk_version", 370)
            addTextField(ScanWifiSnapshotEntity::class.java, "sdk_version_name", "4.2.8")
        }
    }

    // ***************************************************************************************

    class CallStatusChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer value of CallStatus.Unknown becomes the default, so older cell data rows
            // read as the unknown call status.
            addIntegerField(CellDataEntity::class.java, "call_status", CallStatus.Unknown.value)
        }
    }

    // ***************************************************************************************

    class LocationCellCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            // Version 36 creates this table, and versions 37 and 38 add columns to it afterwards.
            createTable(LocationCellEntity::class.java)
        }
    }

    // ***************************************************************************************

    class LocationSecondaryCellsChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The default "[]" becomes DEFAULT '[]', so older location cell rows hold an empty
            // list text rather than NULL.
            addTextField(LocationCellEntity::class.java, "secondary_cells", "[]")
        }
    }

    // ***************************************************************************************

    class LocationConnectionChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // connection is an integer and wifi is text. Neither has a default.
            addIntegerField(LocationCellEntity::class.java, "connection")
            addTextField(LocationCellEntity::class.java, "wifi")
        }
    }

    // ***************************************************************************************

    class IndoorNeighbouringCellsChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Older indoor rows get the empty-list text '[]' as their neighbouring cells.
            addTextField(IndoorEntity::class.java, "neighbouring_cells", "[]")
        }
    }

    // ***************************************************************************************

    class RemoveCallDeprecatedClasses(private val connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            // Drops the table named call with ignoreErrors set to true. There is no surrounding
            // try, so anything still thrown leaves execute.
            TableUtils.dropTable<CallEntity, Any>(connectionSource, CallEntity::class.java, true)
        }

        /**
         * The mapping exists only to give dropTable the table name call.
         */
        @DatabaseTable(tableName = "call")
        class CallEntity : BaseEntity()
    }

    // ***************************************************************************************

    class GlobalServiceStateChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Adds service_state to the GlobalThroughput table. Version 48 reaches this same step
            // again and then adds nothing.
            addTextField(GlobalThroughputEntity::class.java, "service_state")
        }
    }

    // ***************************************************************************************

    class DataConnectivityChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The same data_connectivity text column is added to three tables, each checked on its
            // own.
            addTextField(LocationCellEntity::class.java, "data_connectivity")
            addTextField(GlobalThroughputEntity::class.java, "data_connectivity")
            addTextField(PingEntity::class.java, "data_connectivity")
        }
    }

    // ***************************************************************************************

    class DeviceColumnChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Four tables get a device text column with no default.
            addTextField(LocationCellEntity::class.java, "device")
            addTextField(GlobalThroughputEntity::class.java, "device")
            addTextField(PingEntity::class.java, "device")
            addTextField(PhoneCallEntity::class.java, "device")
        }
    }

    // ***************************************************************************************

    class CoverageDefaultChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer value of CoverageLevel.COVERAGE_UNKNOWN is used for all four columns, so
            // older rows read as unknown coverage rather than NULL.
            addIntegerField(GlobalThroughputEntity::class.java, "coverage", CoverageLevel.COVERAGE_UNKNOWN.value)
            addIntegerField(IndoorEntity::class.java, "coverage", CoverageLevel.COVERAGE_UNKNOWN.value)
            // Phone calls carry coverage at both the start and the end of the call, so each gets
            // its own column.
            addIntegerField(PhoneCallEntity::class.java, "coverage_start", CoverageLevel.COVERAGE_UNKNOWN.value)
            addIntegerField(PhoneCallEntity::class.java, "coverage_end", CoverageLevel.COVERAGE_UNKNOWN.value)
        }
    }

    // ***************************************************************************************

    class CellDataNrStateChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer value of NrState.None becomes the default for older cell data rows.
            addIntegerField(CellDataEntity::class.java, "nr_state", NrState.None.value)
        }
    }

    // ***************************************************************************************

    class ServiceStateIndoorChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Ping and indoor rows get service_state, with no default.
            addTextField(PingEntity::class.java, "service_state")
            addTextField(IndoorEntity::class.java, "service_state")
        }
    }

    // ***************************************************************************************

    class SecondaryCellTypeChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The type is an integer and the signal strength is text. Both have no default.
            addIntegerField(CellDataEntity::class.java, "secondary_cell_type")
            addTextField(CellDataEntity::class.java, "secondary_cell_signal_strength")
        }
    }

    // ***************************************************************************************

    class IndoorDeviceChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Indoor rows get data_connectivity and device, which other tables received in
            // versions 42 and 43.
            addTextField(IndoorEntity::class.java, "data_connectivity")
            addTextField(IndoorEntity::class.java, "device")
        }
    }

    // ***************************************************************************************

    class MultiNormalizationChange(
        private val context: Context, private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {

        /**
         * Builds the four table migrations and runs them in list order. The try around each one
         * means that a failed rebuild of one table is logged and the next table is still rebuilt.
         * No columns are added here, even though the class extends AbstractColumnChange.
         */
        override fun execute() {
            // Initialised with the Context before any migration is constructed or run.
            WeplanDateUtils.init(context)
            getChanges(connectionSource, database).forEach {
                try {
                    it.execute()
                } catch (exception: Exception) {
                    // entityClass is used in the log message, so the log names the table whose
                    // rebuild failed.
                    Logger.error(exception, "Error normalizing ${it.entityClass}")
                }
            }
        }

        /**
         * Builds new migration objects on each call. Constructing one calls its entity factory
         * once to fix entityClass.
         */
        private fun getChanges(connectionSource: ConnectionSource, database: SQLiteDatabase): List<AbstractEntityMigration<*, *, *>> {
            return listOf(
                CellDataNormalization(
                    connectionSource,
                    database
                ),
                WifiNormalization(
                    connectionSource,
                    database
                ),
                IndoorNormalization(
                    connectionSource,
                    database
                ),
                GlobalThroughputNormalization(
                    connectionSource,
                    database
                )
            )
        }
    }

    // ***************************************************************************************

    class SubscriptionIdChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Subscription_id is added as text to eight tables, each checked separately, with no
            // default.
            addTextField(GlobalThroughputEntity::class.java, "subscription_id")
            addTextField(LocationCellEntity::class.java, "subscription_id")
            addTextField(PhoneCallEntity::class.java, "subscription_id")
            addTextField(PingEntity::class.java, "subscription_id")
            addTextField(VideoEntity::class.java, "subscription_id")
            addTextField(CellDataEntity::class.java, "subscription_id")
            addTextField(IndoorEntity::class.java, "subscription_id")
            addTextField(LocationGroupEntity::class.java, "subscription_id")
            // The scan-wifi table gets the camel-case name subscriptionId, unlike the snake-case
            // name used for the other tables. hasColumn and ALTER use this exact string.
            addTextField(ScanWifiSnapshotEntity::class.java, "subscriptionId")
        }
    }

    // ***************************************************************************************

    class CellDataCarrierAggregationChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // carrier_aggregation has no default, so older rows hold NULL.
            addIntegerField(CellDataEntity::class.java, "carrier_aggregation")
            // channel defaults to -1, so older cell data rows read -1 instead of NULL.
            addIntegerField(CellDataEntity::class.java, "channel", -1)
            // The integer value of DuplexMode.Unknown is the default for older rows.
            addIntegerField(CellDataEntity::class.java, "duplex_mode", DuplexMode.Unknown.value)
        }
    }

    // ***************************************************************************************

    class CellTimestampChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // No default, so older cell data rows hold NULL for cell_timestamp.
            addIntegerField(CellDataEntity::class.java, "cell_timestamp")
        }
    }

    // ***************************************************************************************

    class ProcessInfoChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Four tables get process_info as text with no default.
            addTextField(GlobalThroughputEntity::class.java, "process_info")
            addTextField(LocationCellEntity::class.java, "process_info")
            addTextField(PingEntity::class.java, "process_info")
            addTextField(VideoEntity::class.java, "process_info")
        }
    }

    // ***************************************************************************************

    class VideoCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            // Create-if-not-exists for the video table. Versions 52 and 55 later add columns to
            // it.
            createTable(VideoEntity::class.java)
        }
    }

    // ***************************************************************************************

    class PingNormalizationChange(
        private val context: Context,
        private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {

        /**
         * Runs the ping table rebuild in the same way as the multi-table step. A failure is logged
         * rather than thrown out of execute.
         */
        override fun execute() {
            WeplanDateUtils.init(context)
            getChanges(connectionSource, database).forEach {
                try {
                    it.execute()
                } catch (exception: Exception) {
                    Logger.error(exception, "Error normalizing ${it.entityClass}")
                }
            }
        }

        private fun getChanges(connectionSource: ConnectionSource, database: SQLiteDatabase): List<AbstractEntityMigration<*, *, *>> {
            // A single-element list, so only the ping table is renamed, recreated, copied and
            // dropped.
            return listOf(PingNormalization(connectionSource, database))
        }
    }

    // ***************************************************************************************

    class DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(private val connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        /**
         * Five tables are dropped, each in its own try with ignoreErrors set to true. A missing or
         * failing table does not stop the drops after it.
         */
        override fun execute() {
            try {
                TableUtils.dropTable<ScreenUsageEntity, Any>(connectionSource, ScreenUsageEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<MobilitySnapshotEntity, Any>(connectionSource, MobilitySnapshotEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<AppThroughputEntity, Any>(connectionSource, AppThroughputEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<ActiveSnapshotEntity, Any>(connectionSource, ActiveSnapshotEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<SdkLogInfoEntity, Any>(connectionSource, SdkLogInfoEntity::class.java, true)
            }catch (exception: Exception){ }
        }

        /**
         * Each nested class here only maps an obsolete table name for dropTable.
         */
        @DatabaseTable(tableName = "screen_usage")
        class ScreenUsageEntity: BaseEntity()

        @DatabaseTable(tableName = "mobility")
        class MobilitySnapshotEntity: BaseEntity()

        @DatabaseTable(tableName = "app_throughput")
        class AppThroughputEntity: BaseEntity()

        @DatabaseTable(tableName = "active_snapshot")
        class ActiveSnapshotEntity: BaseEntity()

        @DatabaseTable(tableName = "log_info")
        class SdkLogInfoEntity: BaseEntity()
    }

    // ***************************************************************************************

    class AppForegroundChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Both integers have no default, so older cell data rows hold NULL.
            addIntegerField(CellDataEntity::class.java, "app_foreground_duration")
            addIntegerField(CellDataEntity::class.java, "app_launches")
        }
    }

    // ***************************************************************************************

    class IdleStateChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Both idle-state counters start at 0 in older cell data rows.
            addIntegerField(CellDataEntity::class.java, "idle_state_light", 0)
            addIntegerField(CellDataEntity::class.java, "idle_state_deep", 0)
        }
    }
    // ***************************************************************************************

    class WifiProviderPrivateIpChange(
        connectionSource: ConnectionSource, database: SQLiteDatabase)
        : AbstractColumnChange(connectionSource, database) {


        override fun execute() {
            // A text column with no default on the wifi provider table.
            addTextField(
                WifiProviderEntity::class.java,
                "private_ip"
            )
        }
    }

    // ***************************************************************************************

    class WifiTxStatsChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // wifi_key is text with no default, while the four counters below default to 0.
            addTextField(
                CellDataEntity::class.java,
                "wifi_key"
            )
            // The four transmit and receive counters each start at 0 in older rows.
            addIntegerField(CellDataEntity::class.java, "wifi_tx_bad", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_tx_retries", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_tx_success", 0)
            addIntegerField(CellDataEntity::class.java, "wifi_rx_success", 0)
        }
    }

    // ***************************************************************************************

    class CellDbmRangeChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The cell range bounds come from RssiRangeDefaults and are passed as integer
            // defaults. The wifi range, rssi and frequency columns get no default and stay NULL in
            // older rows.
            val defaultCellRssiRange = RssiRangeDefaults.getDefaultCellRange()
            addIntegerField(
                CellDataEntity::class.java,
                "cell_dbm_range_start",
                defaultCellRssiRange.getStart()
            )
            addIntegerField(
                CellDataEntity::class.java,
                "cell_dbm_range_end",
                defaultCellRssiRange.getEnd()
            )
            // Unlike the cell range columns above, the wifi range bounds have no default.
            addIntegerField(
                CellDataEntity::class.java,
                "wifi_rssi_range_start"
            )
            addIntegerField(
                CellDataEntity::class.java,
                "wifi_rssi_range_end"
            )
            addIntegerField(CellDataEntity::class.java, "wifi_rssi")
            addIntegerField(CellDataEntity::class.java, "wifi_frequency")
        }
    }

    // ***************************************************************************************

    class WebCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            // Create-if-not-exists for the web table. Later steps add columns to it, from
            // secondary_cell_list onwards.
            createTable(WebEntity::class.java)
        }
    }

    // ***************************************************************************************

    class SecondaryCellListChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The list is text with no default. The has_secondary_cell_data_list flag below is an
            // integer, also with no default.
            addTextField(
                CellDataEntity::class.java,
                "secondary_cell_data_list"
            )
            addIntegerField(
                CellDataEntity::class.java,
                "has_secondary_cell_data_list"
            )
            // Six tables get a secondary_cell_list text column with no default.
            addTextField(GlobalThroughputEntity::class.java, "secondary_cell_list")
            addTextField(IndoorEntity::class.java, "secondary_cell_list")
            addTextField(LocationCellEntity::class.java, "secondary_cell_list")
            addTextField(PingEntity::class.java, "secondary_cell_list")
            addTextField(VideoEntity::class.java, "secondary_cell_list")
            addTextField(WebEntity::class.java, "secondary_cell_list")
        }
    }

    // ***************************************************************************************

    class PhoneCallCallTypeChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Older phone call rows default to the value of CallType.Call, while cell data in the
            // next step defaults to CallType.None.
            addIntegerField(
                PhoneCallEntity::class.java,
                "call_type",
                CallType.Call.value
            )
        }
    }

    // ***************************************************************************************

    class CellDataCallTypeChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Older cell data rows read as CallType.None.
            addIntegerField(
                CellDataEntity::class.java,
                "call_type",
                CallType.None.value
            )
        }
    }

    // ***************************************************************************************

    class SpeedTestCreateChange(connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        override fun execute() {
            // Create-if-not-exists for the speed test table.
            createTable(SpeedTestEntity::class.java)
        }
    }

    // ***************************************************************************************

    class GlobalThroughputHistogramChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Older throughput rows get the empty-list text '[]' as their histogram.
            addTextField(
                GlobalThroughputEntity::class.java,
                "bytes_histogram",
                "[]"
            )
        }
    }

    // ***************************************************************************************

    class PhoneCallDurationChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Both numeric columns start at 0. The wifi start and end columns are text with no
            // default.
            addIntegerField(PhoneCallEntity::class.java, "duration_5g", 0)
            addIntegerField(PhoneCallEntity::class.java, "average_dbm_nr", 0)
            addTextField(PhoneCallEntity::class.java, "wifi_start")
            addTextField(PhoneCallEntity::class.java, "wifi_end")
        }
    }

    // ***************************************************************************************

    class OriginDefaultChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The code of KpiOrigin.Unknown is the integer default on both the web and video
            // tables.
            addIntegerField(
                WebEntity::class.java,
                "origin",
                KpiOrigin.Unknown.code
            )
            addIntegerField(
                VideoEntity::class.java,
                "origin",
                KpiOrigin.Unknown.code
            )
        }
    }

    // ***************************************************************************************

    class HostTestIdChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The empty-string default becomes DEFAULT '', so older rows in all three tables hold
            // empty text rather than NULL.
            addTextField(
                SpeedTestEntity::class.java,
                "hostTestId",
                ""
            )
            addTextField(
                WebEntity::class.java,
                "hostTestId",
                ""
            )
            addTextField(
                VideoEntity::class.java,
                "hostTestId",
                ""
            )
        }
    }

    // ***************************************************************************************

    class WifiProviderAsnChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The two tables use different column names, wifiProviderAsn and asn. Both get the
            // empty-text default.
            addTextField(
                CellDataEntity::class.java,
                "wifiProviderAsn",
                ""
            )
            addTextField(
                WifiProviderEntity::class.java,
                "asn",
                ""
            )
        }
    }

    // ***************************************************************************************

    class TriggerDefaultChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The value of Trigger.Unknown is a text default and is quoted. The same default goes
            // to seven tables.
            addTextField(
                GlobalThroughputEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                IndoorEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                LocationCellEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                PingEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                SpeedTestEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                VideoEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
            addTextField(
                WebEntity::class.java,
                "trigger",
                Trigger.Unknown.value
            )
        }
    }

    // ***************************************************************************************

    class DataSubscriptionDefaultChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Each of the seven tables gets the integer default 1 for data_subscription.
            addIntegerField(GlobalThroughputEntity::class.java, "data_subscription", 1)
            addIntegerField(IndoorEntity::class.java, "data_subscription", 1)
            addIntegerField(LocationCellEntity::class.java, "data_subscription", 1)
            addIntegerField(PingEntity::class.java, "data_subscription", 1)
            addIntegerField(SpeedTestEntity::class.java, "data_subscription", 1)
            addIntegerField(VideoEntity::class.java, "data_subscription", 1)
            addIntegerField(WebEntity::class.java, "data_subscription", 1)
        }
    }

    // ***************************************************************************************

    class CellFallbackChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Seven tables get cell_fallback as text with no default.
            addTextField(GlobalThroughputEntity::class.java, "cell_fallback")
            addTextField(IndoorEntity::class.java, "cell_fallback")
            addTextField(LocationCellEntity::class.java, "cell_fallback")
            addTextField(PingEntity::class.java, "cell_fallback")
            addTextField(SpeedTestEntity::class.java, "cell_fallback")
            addTextField(VideoEntity::class.java, "cell_fallback")
            addTextField(WebEntity::class.java, "cell_fallback")
        }
    }

    // ***************************************************************************************

    class CellDataDataSubscriptionChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Cell data gets the same data_subscription default of 1 that version 75 gave the
            // other tables.
            addIntegerField(CellDataEntity::class.java, "data_subscription", 1)
        }
    }

    // ***************************************************************************************

    class CellDataNrFrequencyRangeChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The integer value of NrFrequencyRange.Unknown becomes the default for older cell
            // data rows.
            addIntegerField(
                CellDataEntity::class.java,
                "nr_frequency_range",
                NrFrequencyRange.Unknown.value
            )
        }
    }

    // ***************************************************************************************

    class PhoneCallDataSubscriptionChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Unlike versions 75 and 76, the phone call column has no default, so older call rows
            // hold NULL.
            addIntegerField(
                PhoneCallEntity::class.java,
                "data_subscription"
            )
        }
    }

    // ***************************************************************************************

    class DeleteLegacyKpiClasses(private val connectionSource: ConnectionSource) :
        WeplanSdkDatabaseChange(connectionSource) {
        /**
         * Four legacy tables are dropped, each isolated in its own try, so one failure does not
         * stop the rest.
         */
        override fun execute() {
            try {
                TableUtils.dropTable<AppCellTrafficEntity, Any>(connectionSource, AppCellTrafficEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<AppUsageEntity, Any>(connectionSource, AppUsageEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<BatteryStatusEntity, Any>(connectionSource, BatteryStatusEntity::class.java, true)
            }catch (exception: Exception){ }
            try {
                TableUtils.dropTable<NetworkDevicesEntity, Any>(connectionSource, NetworkDevicesEntity::class.java, true)
            }catch (exception: Exception){ }
        }

        /**
         * These nested classes only map the legacy table names for dropTable.
         */
        @DatabaseTable(tableName = "app_cell_traffic")
        class AppCellTrafficEntity: BaseEntity()

        @DatabaseTable(tableName = "app_usage")
        class AppUsageEntity: BaseEntity()

        @DatabaseTable(tableName = "battery_status")
        class BatteryStatusEntity: BaseEntity()

        @DatabaseTable(tableName = "network_devices")
        class NetworkDevicesEntity: BaseEntity()
    }

    // ***************************************************************************************

    class CallTypeDefaultChange(connectionSource: ConnectionSource, database: SQLiteDatabase) :
        AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // The value of CallType.None is the default for all seven tables.
            addIntegerField(GlobalThroughputEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(IndoorEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(LocationCellEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(PingEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(SpeedTestEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(VideoEntity::class.java, "call_type", CallType.None.value)
            addIntegerField(WebEntity::class.java, "call_type", CallType.None.value)
        }
    }

    // ***************************************************************************************

    class PhoneCallNeighbourCellsChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // Both the start and end neighbouring-cell columns default to the empty-list text
            // '[]'.
            addTextField(PhoneCallEntity::class.java, "neighbouring_cells_start", "[]")
            addTextField(PhoneCallEntity::class.java, "neighbouring_cells_end", "[]")
        }
    }

    // ***************************************************************************************

    class LocationCellNormalizationChange(
        private val context: Context,
        private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {

        /**
         * Rebuilds only the single table covered by LocationCellNormalization.
         */
        override fun execute() {
            // The date utilities are initialised before the location cell migration is built and
            // run.
            WeplanDateUtils.init(context)
            getChanges(connectionSource, database).forEach {
                try {
                    it.execute()
                } catch (exception: Exception) {
                    Logger.error(exception, "Error normalizing ${it.entityClass}")
                }
            }
        }

        private fun getChanges(connectionSource: ConnectionSource, database: SQLiteDatabase): List<AbstractEntityMigration<*, *, *>> {
            // A single-element list, so this step renames, recreates, copies and drops only the
            // location cell table.
            return listOf(LocationCellNormalization(connectionSource, database))
        }
    }

    // ***************************************************************************************

    class PhoneCallNormalizationChange(
        private val context: Context,
        private val connectionSource: ConnectionSource,
        private val database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {

        /**
         * Rebuilds only the single table covered by PhoneCallNormalization.
         */
        override fun execute() {
            // Same sequence as the other normalization steps: date utilities first, then the
            // single migration with its failure logged.
            WeplanDateUtils.init(context)
            getChanges(connectionSource, database).forEach {
                try {
                    it.execute()
                } catch (exception: Exception) {
                    Logger.error(exception, "Error normalizing ${it.entityClass}")
                }
            }
        }

        private fun getChanges(connectionSource: ConnectionSource, database: SQLiteDatabase): List<AbstractEntityMigration<*, *, *>> {
            // A single migration for the phone call table.
            return listOf(PhoneCallNormalization(connectionSource, database))
        }
    }

    /**
     * Adds the integer validated column to the SDK config table with a default of 1, so config
     * rows that already exist have validated set to 1 rather than NULL.
     */
    class SdkConfigValidatedChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            addIntegerField(SdkConfigEntity::class.java, "validated", 1)
        }
    }


    // **************************************************************************************

    class CellDataCoverageChange(
        connectionSource: ConnectionSource,
        database: SQLiteDatabase
    ) : AbstractColumnChange(connectionSource, database) {
        override fun execute() {
            // addTextField quotes the "0" default, so older rows hold the text '0' rather than the
            // number 0.
            addTextField(CellDataEntity::class.java, "latest_coverage_on_cell", "0")
            // No default, so older cell data rows hold NULL here.
            addTextField(CellDataEntity::class.java, "limited_coverage_primary_cell")
            // Older rows get the empty-list text '[]' for the secondary cells.
            addTextField(CellDataEntity::class.java, "limited_coverage_secondary_cells", "[]")
        }
    }

}
