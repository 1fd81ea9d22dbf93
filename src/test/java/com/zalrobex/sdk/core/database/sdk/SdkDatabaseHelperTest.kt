package com.zalrobex.sdk.core.database.sdk

import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.repository.sqlite.sdk.datasource.SqlPreferenceDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        val file = app.getDatabasePath(SdkDatabaseHelper.DATABASE_NAME).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf("cell_data", "wifi_provider", "scan_wifi_snapshot", "location_group", "global_throughput",
                "phone_call", "indoor", "location_cell", "video", "sdk_config").forEach {
                db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY)")
            }
            db.execSQL("CREATE TABLE preference (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)")
            db.execSQL("CREATE TABLE ping (_id INTEGER PRIMARY KEY, timestamp INTEGER, timezone TEXT, screen_state INTEGER)")
            db.execSQL("INSERT INTO ping VALUES (?, ?, ?, ?)", arrayOf<Any>(3, 1_600_000_000_000L, "UTC", 1))
            db.execSQL("INSERT INTO video (_id) VALUES (5)")
            db.execSQL("INSERT INTO sdk_config (_id) VALUES (1)")
            db.version = 50
        }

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
            assertEquals(-1, it.getInt(0))
            assertEquals(1, it.getInt(1))
            assertEquals(0, it.getInt(2))
            assertEquals("", it.getString(3))
        }
        db.rawQuery("SELECT validated FROM sdk_config", null).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        val cellColumns = db.rawQuery("SELECT * FROM cell_data LIMIT 0", null).use { it.columnNames.toList() }
        assertTrue(cellColumns.containsAll(listOf("latest_coverage_on_cell", "nr_frequency_range", "wifiProviderAsn")))
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(listOf("web", "speedtest")))
        assertFalse(tables.any { it.endsWith("_old") })

        // The upgraded database stores and reads the SDK's preferences.
        val preferences = SqlPreferenceDataSource(app)
        preferences.saveLongPreference("last_sync", 1234L)
        assertEquals(1234L, preferences.getLongPreference("last_sync", 0L))
        assertEquals("none", preferences.getStringPreference("missing", "none"))
    }
}
