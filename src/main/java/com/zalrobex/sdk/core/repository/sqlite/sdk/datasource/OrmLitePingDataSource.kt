/*
 * Gives the ping data source its own newest-row lookup, which orders rows by timestamp descending
 * and limits the result to one row; a query failure is logged and returns null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.utils.logger.Logger
import java.sql.SQLException

class OrmLitePingDataSource(context: Context) : SyncableEventDataSource.Ping(context) {

    override fun getLast(): PingEntity? {
        return try {
            dao.queryBuilder()
                .limit(1)
                .orderBy("timestamp", false)
                .query()
                .firstOrNull()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting unsent Ping list")
            null
        }
    }
}
