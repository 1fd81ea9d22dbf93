/*
 * Stores Wi-Fi provider records and looks them up by BSSID, or by private IP for rows with the
 * fixed BSSID 02:00:00:00:00:00. Lookups order by _id descending, so the most recently inserted
 * matching row wins. Query and delete errors are logged, and lookups then return null or an empty
 * list.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.WifiProvider
import com.zalrobex.weplansdk.WifiProviderRepository
import java.sql.SQLException

class SqliteWifiProviderDataSource(context: Context) :
    SdkDataOrmLiteBasicDataSource<WifiProviderEntity>(context, WifiProviderEntity::class.java),
    WifiProviderRepository {

    override fun save(data: WifiProvider) {
        // Save failures are logged inside saveRaw and are not reported to the caller.
        saveRaw(WifiProviderEntity().invoke(data))
    }

    fun getAll(): List<WifiProvider> {
        return try {
            dao.queryBuilder()
                .orderBy("_id", false)
                .query()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting $typeParameterClass")
            emptyList()
        }
    }

    override fun deleteAll() {
        try {
            // A delete builder with no where clause removes every row.
            dao.deleteBuilder().delete()
        } catch (e: SQLException) {
            Logger.error(e, "Error in deleteAll")
        }
    }

    override fun deleteExpired() {
        try {
            val builder = dao.deleteBuilder()
            // Only rows that have the fixed BSSID and an expires_at earlier than now are removed;
            // rows with any other BSSID stay regardless of expiry.
            builder.where()
                .eq("wifi_bssid", "02:00:00:00:00:00")
                .and()
                .lt("expires_at", WeplanDateUtils.nowMillis())

            builder.delete()
        } catch (e: SQLException) {
            Logger.error(e, "Error in deleteExpired")
        }
    }

    //NOTE: Consulta apenas registros que possuem bssid '02:00:00:00:00:00'
    override fun getUnknownWifiProviderByIp(ip: String): WifiProvider? {
        return try {
            val builder = dao.queryBuilder()
                .orderBy("_id", false)
                .where()
            builder.eq("private_ip", ip)
                .and()
                .eq("wifi_bssid", "02:00:00:00:00:00")

            builder.queryForFirst()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting $typeParameterClass by ip: $ip")
            null
        }
    }

    override fun getByBssid(bssid: String): WifiProvider? {
        return try {
            val builder = dao.queryBuilder()
                .orderBy("_id", false)
                .where()
            // Only the newest matching row by _id is returned, or null when none matches or the
            // query fails.
            builder.eq("wifi_bssid", bssid)

            builder.queryForFirst()
        } catch (e: SQLException) {
            Logger.error(e, "Error getting $typeParameterClass by bssid: $bssid")
            null
        }
    }
}
