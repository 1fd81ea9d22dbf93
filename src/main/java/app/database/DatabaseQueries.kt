/*
 * Read-only probes on an open SQLiteDatabase that DatabaseManager uses to decide whether its
 * database file is usable, plus a check of the app's debuggable flag. The public methods are thin
 * wrappers over private extension functions. The stored version comes from the settings table, and
 * the settings check looks for a positive server timestamp. Table checks query sqlite_master and
 * COUNT(*), and a sample geolocated query exercises the radio, radios_cities and city tables
 * together. Most probes catch exceptions and fall back to a fixed answer, while readVersionNumber
 * logs and rethrows.
 */
package app.database

import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao

import java.lang.Math.toRadians

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

import logging.Logger

internal object DatabaseQueries {

    fun getDatabaseVersion(db: SQLiteDatabase): Int = db.readVersionNumber()

    fun isDebuggable(context: Context): Boolean = context.isDebuggableFlagSet()

    /**
     * Runs a fixed nearest-stations query and answers true whenever it executes, even with zero
     * rows, since the moveToFirst result is ignored; a missing table or column throws and gives
     * false.
     */
    fun hasValidGeoStations(db: SQLiteDatabase): Boolean {
        return try {
            // Checks that a geolocated stations query can be run
            val latitude = 41.158510
            val longitude = -8.633609
            // The box spans 20 degrees each way around the fixed point: 41.15851 ± 20 gives
            // 21.15851 to 61.15851, clamped to [-90, 90], and -8.633609 ± 20 gives -28.633609 to
            // 11.366391.
            val gltMinLatitude = max(21.15851, -90.0)
            val gltMaxLatitude = min(61.15851, 90.0)
            val gltMinLongitude = -28.633609
            val gltMaxLongitude = 11.366391

            // ORDER BY adds the squared latitude difference to the squared longitude difference
            // times ?7, the squared cosine of the latitude (about 0.567 here), which shrinks
            // longitude degrees to their width at that latitude; ties fall back to r.ord and at
            // most 20 rows come back.
            db.rawQuery(
                """SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
         FROM radio r
         INNER JOIN radios_cities rc ON rc.radio=r.id
         INNER JOIN city c ON rc.city=c.id
         WHERE NOT r.hidden
             AND c.latitude>?1
             AND c.latitude<?2
             AND c.longitude>?3
             AND c.longitude<?4
         ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC
         LIMIT 20""", arrayOf(
                    gltMinLatitude.toString(),
                    gltMaxLatitude.toString(),
                    gltMinLongitude.toString(),
                    gltMaxLongitude.toString(),
                    latitude.toString(),
                    longitude.toString(),
                    cos(toRadians(latitude)).pow(2).toString()
                )
            ).use { cursor ->
                cursor.moveToFirst()
                true
            }
        } catch (e: Exception) {
            Logger.debug("Error validation Geolocation")
            e.printStackTrace()
            false
        }
    }

    /**
     * Passes only when the settings version encodes exactly 1050000; an exception from
     * readVersionNumber propagates to the caller.
     */
    fun hasValidSchema(db: SQLiteDatabase): Boolean {
        return db.isLatestVersion()
    }

    fun hasSettingsEntry(db: SQLiteDatabase): Boolean {
        return db.hasServerTimestamp()
    }

    /**
     * True means the table is absent or has no rows; any query error also counts as true.
     */
    fun shouldRecheckTable(db: SQLiteDatabase, tableName: String): Boolean {
        return with(db) { isTableMissingOrEmpty(tableName) }
    }

    /*
     * Reads the database version stored in the settings table.
     * Each dot-separated part of the version takes 3 decimal digits of the result.
     */
    private fun SQLiteDatabase.readVersionNumber(): Int {
        var cursor: Cursor? = null
        try {
            // If no row matches, getString fails on the empty cursor, and the exception is logged
            // and rethrown.
            cursor = rawQuery("SELECT value FROM settings WHERE key LIKE 'setting_key.database_version'", null)
            cursor.moveToFirst()
            val version = cursor.getString(0)
            var result = 0
            val versionNumbers = version.split(".")
            val digitCount = 3
            // At least three parts are always encoded, with missing ones as 0, and longer versions
            // add further groups. Example: "2.3.4" gives 2003004 and "1.2" gives 1002000; a
            // non-numeric part throws NumberFormatException.
            val numbersToInclude = max(digitCount, versionNumbers.size)
            repeat(times = numbersToInclude) {
                val number = versionNumbers.getOrNull(it)?.toInt() ?: 0
                result = result * 1000 + number
            }
            return result
        } catch (e: Exception) {
            Logger.error(e, "Unexpected error while retrieving version")
            throw e
        } finally {
            cursor?.close()
        }
    }

    /**
     * The infix and binds tighter than !=, so this tests (flags and FLAG_DEBUGGABLE) != 0.
     */
    private fun Context.isDebuggableFlagSet() = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

    private fun SQLiteDatabase.isLatestVersion(): Boolean {
        return readVersionNumber() == 1050000
    }

    /**
     * Looks up the row whose key column equals setting_key.server_timestamp; a missing row, a
     * value of 0 or less, or any exception gives false.
     */
    private fun SQLiteDatabase.hasServerTimestamp(): Boolean {
        val timestamp = arrayOf(GDAOSettingsDao.Properties.Value.columnName)
        val settingsKey = arrayOf("setting_key.server_timestamp")
        return runCatching {
            query("settings", timestamp, "${GDAOSettingsDao.Properties.Key.columnName}=?", settingsKey, null, null, null, null)
                .use { cursor ->
                    cursor.moveToFirst() && cursor.getLong(0) > 0
                }
        }.getOrDefault(false)
    }

    private fun SQLiteDatabase.isTableMissingOrEmpty(table: String): Boolean {
        return isTableMissing(table) || isTableEmpty(table)
    }

    private fun SQLiteDatabase.isTableEmpty(table: String): Boolean {
        val cursor: Cursor?
        try {
            // Failure to run the count, such as for a missing table, counts as empty.
            cursor = rawQuery("SELECT COUNT(*) FROM '$table'", null)
        } catch (e: Exception) {
            return true
        }

        if (cursor == null) {
            return true
        }

        try {
            cursor.use {
                // No result row is treated as empty; otherwise the single COUNT(*) value decides.
                return if (cursor.moveToFirst()) {
                    cursor.getInt(0) == 0
                } else {
                    true
                }
            }
        } catch (e: Exception) {
            return true
        }
    }

    private fun SQLiteDatabase.isTableMissing(table: String): Boolean {
        val cursor: Cursor?
        try {
            // Matches tbl_name with LIKE, so ASCII case differences are ignored; every error path
            // returns true, meaning missing.
            cursor = rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name LIKE '$table'", null)
        } catch (e: Exception) {
            return true
        }

        if (cursor == null) {
            return true
        }

        try {
            cursor.use {
                // Any returned row means the table exists.
                return cursor.count == 0
            }
        } catch (e: Exception) {
            return true
        }
    }

}
