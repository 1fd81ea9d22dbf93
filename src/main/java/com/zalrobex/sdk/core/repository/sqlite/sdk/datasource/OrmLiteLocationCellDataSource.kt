/*
 * Looks up the most recent location-cell record for one subscription, cell id and geohash inside a
 * time window.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkSubscription
import java.sql.SQLException

class OrmLiteLocationCellDataSource(context: Context) : SyncableEventDataSource.LocationCell(context) {

    override fun getLatest(sdkSubscription: SdkSubscription, startMillis: Long, endMillis: Long, cellId: Long, geohash: String): LocationCellEntity? {
        return try {
            // All four conditions must match, and timestamp descending with limit 1 keeps only the
            // newest row. Every call logs the statement and the matched dates. Returns null when
            // nothing matches or the query fails.
            dao.queryBuilder()
                .limit(1)
                .orderBy("timestamp", false)
                .where()
                .between("timestamp", startMillis, endMillis)
                .and()
                .eq("subscription_id", sdkSubscription.subscriptionId)
                .and()
                .eq("cell_id", cellId)
                .and()
                .eq("geohash", geohash)
                .apply { Logger.info("Query: $statement") }
                .query()
                .apply { Logger.info("Query Result: ${map { it.date }}") }
                .firstOrNull()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting unsent LocationCellEntity list")
            null
        }
    }
}
