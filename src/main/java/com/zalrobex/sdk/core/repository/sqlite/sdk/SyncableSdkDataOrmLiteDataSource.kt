/*
 * Adds sync queries to the SDK data source for entities that have a timestamp column and a row id.
 * It can fetch the newest row, read rows inside a time window and delete a sent list by id. Query
 * errors are logged and turned into null or an empty list.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.SyncableDataRepository
import java.sql.SQLException

/**
 * Default SDK Data Source.
 * Contract to provide standardized functionalities to SQLITE Data Sources with a createdAt epoch millis column (timestamp)
 */
abstract class SyncableSdkDataOrmLiteDataSource<RAW : SyncableEntity<SNAPSHOT>, SNAPSHOT : Datable>(
    context: Context,
    classType: Class<RAW>
) : SdkDataOrmLiteBasicDataSource<RAW>(context, classType),
    SyncableDataRepository<RAW> {

    override fun getLast(): RAW? {
        return try {
            // Sorting by timestamp descending with limit 1 picks the newest row.
            dao.queryBuilder()
                    .limit(1)
                    .orderBy("timestamp", false)
                    .query()
                    .firstOrNull()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting last $typeParameterClass")
            null
        }
    }

    override fun deleteData(data: List<RAW>): Int {
        // Deletes by each entity's rowId and returns -1 if the batch delete fails.
        return deleteBatch(data.map { it.rowId })
    }

    override fun getData(from: Long, to: Long, limit: Long): List<RAW> {
        return try {
            // BETWEEN is inclusive, so from 1000, to 2000 and limit 50 returns up to 50 rows with
            // timestamps from 1000 through 2000, lowest _id first.
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true)
                .where()
                .between(
                    "timestamp",
                    from,
                    to
                )
                .query()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting unsent $typeParameterClass list")
            emptyList()
        }
    }
}
