/*
 * Builds a version-50 SDK database by hand, with bare tables and a few rows, then opens it through
 * SdkDatabaseHelper so every upgrade step from 50 runs. The assertions check that rebuilt tables
 * kept their rows, that added columns give existing rows their defaults, that new tables exist and
 * that no table ending in _old is left behind. Finally the upgraded file is used through the
 * preference and wifi-provider data sources, showing that the schema works with the code that
 * reads it.
 */
package com.zalrobex.sdk.core.database.sdk

import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.repository.sqlite.sdk.datasource.SqlPreferenceDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.datasource.SqliteWifiProviderDataSource
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.WifiProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkDatabaseHelperTest {

    @Test
    fun upgradeFromVersion50RebuildsAndExtendsTheTablesKeepingTheirRows() {
        val app = RuntimeEnvironment.getApplication()
        // getDatabasePath gives the file the helper will open. Its parent directory may not exist
        // yet in a fresh sandbox, so it is created first.
        val file = app.getDatabasePath(SdkDatabaseHelper.DATABASE_NAME).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf("cell_data", "scan_wifi_snapshot", "location_group", "global_throughput",
                "phone_call", "indoor", "location_cell", "video", "sdk_config").forEach {
                // These tables hold only _id, so every other column the current code needs must be
                // added by the upgrade.
                db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY)")
            }
            db.execSQL("CREATE TABLE wifi_provider (_id INTEGER PRIMARY KEY AUTOINCREMENT, wifi_bssid TEXT, range_start TEXT, range_end TEXT, expires_at INTEGER)")
            db.execSQL("CREATE TABLE preference (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)")
            db.execSQL("CREATE TABLE ping (_id INTEGER PRIMARY KEY, timestamp INTEGER, timezone TEXT, screen_state INTEGER)")
            // One ping row with known values, used to check that it survives the rebuild.
            db.execSQL("INSERT INTO ping VALUES (?, ?, ?, ?)", arrayOf<Any>(3, 1_600_000_000_000L, "UTC", 1))
            db.execSQL("INSERT INTO video (_id) VALUES (5)")
            db.execSQL("INSERT INTO sdk_config (_id) VALUES (1)")
            // Setting the version to 50 makes the helper upgrade from 50 when it opens the file.
            // The use block closes this connection before the helper opens the file.
            db.version = 50
        }

        // Opening the writable database is what runs the upgrade.
        val db = SdkDatabaseHelper.getInstance(app).writableDatabase

        // The ping table was rebuilt by its normalization (version 56) and its row carried over.
        db.rawQuery("SELECT timestamp, timezone, screen_state, trigger FROM ping", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(1_600_000_000_000L, it.getLong(0))
            assertEquals("UTC", it.getString(1))
            assertEquals(1L, it.getLong(2))
        }
        // Column changes give existing rows their defaults.
        db.rawQuery("SELECT origin, data_subscription, call_type, hostTestId FROM video", null).use {
            it.moveToFirst()
            // Row 5 was inserted before these columns existed, so every value read here is the
            // default that the upgrade gave it.
            assertEquals(-1, it.getInt(0))
            assertEquals(1, it.getInt(1))
            assertEquals(0, it.getInt(2))
            assertEquals("", it.getString(3))
        }
        // The sdk_config row inserted with only _id now reads validated as 1.
        db.rawQuery("SELECT validated FROM sdk_config", null).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        val cellColumns = db.rawQuery("SELECT * FROM cell_data LIMIT 0", null).use { it.columnNames.toList() }
        // containsAll only checks that these columns were added; other columns may also exist.
        assertTrue(cellColumns.containsAll(listOf("latest_coverage_on_cell", "nr_frequency_range", "wifiProviderAsn")))
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(listOf("web", "speedtest")))
        // Checks that no rebuilt table left a table whose name ends in _old.
        assertFalse(tables.any { it.endsWith("_old") })

        // The upgraded database stores and reads the SDK's preferences.
        val preferences = SqlPreferenceDataSource(app)
        preferences.saveLongPreference("last_sync", 1234L)
        assertEquals(1234L, preferences.getLongPreference("last_sync", 0L))
        // A key that was never saved returns the given default.
        assertEquals("none", preferences.getStringPreference("missing", "none"))

        // Wifi providers: the newest row per BSSID is found, and only expired placeholder-BSSID rows are deleted.
        val providers = SqliteWifiProviderDataSource(app)
        providers.save(provider("aa:bb", "10.0.0.2", "AS1", expiresAt = 1L))
        // The same BSSID is saved twice; getByBssid returns the later row, with AS2.
        providers.save(provider("aa:bb", "10.0.0.2", "AS2", expiresAt = 1L))
        // The BSSID 02:00:00:00:00:00 is the placeholder one. All three rows have expiresAt 1,
        // long past, so all three are expired.
        providers.save(provider("02:00:00:00:00:00", "10.0.0.3", "AS3", expiresAt = 1L))
        assertEquals("AS2", providers.getByBssid("aa:bb")?.getAsn())
        assertEquals("AS3", providers.getUnknownWifiProviderByIp("10.0.0.3")?.getAsn())
        providers.deleteExpired()
        assertNull(providers.getUnknownWifiProviderByIp("10.0.0.3"))
        // deleteExpired removed only the placeholder-BSSID row, even though the two aa:bb rows are
        // also expired: 3 saved minus 1 deleted leaves 2.
        assertEquals(2, providers.getAll().size)
    }

    /**
     * Anonymous WifiProvider with empty ranges; only the BSSID, IP, ASN and expiry matter to these
     * checks.
     */
    private fun provider(bssid: String, ip: String, asn: String, expiresAt: Long) = object : WifiProvider {
        override fun getWifiBssid() = bssid
        override fun getPrivateIp() = ip
        override fun getRangeStart() = ""
        override fun getRangeEnd() = ""
        override fun getAsn() = asn
        override fun getExpireDate() = WeplanDate(expiresAt)
    }
}
