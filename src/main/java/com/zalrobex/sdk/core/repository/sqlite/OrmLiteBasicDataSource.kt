/*
 * Base SQLite data source for one ORMLite entity class, providing BasicDataSource's clear, delete,
 * count, first-row and save operations. A RuntimeExceptionDao keyed by Int is built once from the
 * helper and shared by these methods and by subclasses. Most operations log failures instead of
 * throwing, and callers get a fallback of nothing, -1 or null; getCount is not wrapped.
 */
package com.zalrobex.sdk.core.repository.sqlite

import com.zalrobex.utils.logger.Logger
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

abstract class OrmLiteBasicDataSource<RAW>(
    val typeParameterClass: Class<RAW>,
    private val helper: OrmLiteSqliteOpenHelper
) : BasicDataSource<RAW> {

    /**
     * Built eagerly at construction, so the helper must be able to create a DAO for the class when
     * a subclass is instantiated.
     */
    val dao: RuntimeExceptionDao<RAW, Int> = helper.getRuntimeExceptionDao(typeParameterClass)

    override fun clear() {
        try {
            TableUtils.clearTable(helper.connectionSource, typeParameterClass)
        } catch (e: SQLException) {
            Logger.error(e, "Error clearing table %s from %s", typeParameterClass.name, helper.databaseName)
        }
    }

    override fun delete(data: RAW) {
        try {
            // A null item is skipped without touching the database.
            data?.let { dao.delete(it) }
        } catch (e: Exception) {
            Logger.error(e, "Error trying to delete data")
        }
    }

    override fun deleteBatch(ids: List<Int>): Int {
        return try {
            // Returns the number of rows removed, or -1 when the delete failed.
            dao.deleteIds(ids)
        } catch (e: Exception) {
            Logger.error(e, "Error trying to delete batch")
            -1
        }
    }

    override fun getCount(): Long {
        return dao.countOf()
    }

    override fun getFirst(): RAW? {
        return try {
            dao.queryBuilder().queryForFirst()
        } catch (e: SQLException) {
            Logger.error(e, "Error trying to get if data is empty")
            null
        }
    }

    override fun isEmpty(): Boolean {
        // getFirst also returns null on a query error, so a failed lookup reads as empty.
        return getFirst() == null
    }

    override fun saveRaw(data: RAW) {
       try {
           dao.createOrUpdate(data)
       } catch (e: RuntimeException) {
           Logger.error(e, "Error trying to save data")
       }
    }

    override fun saveRawBatch(data: List<RAW>) {
        try {
            // Each saveRaw catches its own RuntimeException, so one bad item is logged and the
            // rest of the batch still runs.
            dao.callBatchTasks<Void?> {
                data.forEach {
                    saveRaw(it)
                }
                null
            }
        } catch (e: Exception) {
            Logger.error(e, "Error trying to save batch")
        }
    }
}
