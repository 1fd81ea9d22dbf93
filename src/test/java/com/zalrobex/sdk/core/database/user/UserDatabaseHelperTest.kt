/*
 * Creates a version-1 user database by hand, with one account row and a user_info table, then
 * opens it through UserDatabaseHelper so every upgrade runs. It checks that the account reads back
 * through SqlSdkAccountDataSource, that sdk_sim has its current columns, that account_info,
 * sdk_sim and temporal_id exist, and that user_info and any _old tables are gone.
 */
package com.zalrobex.sdk.core.database.user

import android.database.sqlite.SQLiteDatabase
import com.zalrobex.sdk.core.repository.sqlite.user.datasource.SqlSdkAccountDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDatabaseHelperTest {

    @Test
    fun upgradeFromFirstVersionKeepsTheAccountAndBuildsTheCurrentSchema() {
        val app = RuntimeEnvironment.getApplication()
        val file = app.getDatabasePath(UserDatabaseHelper.DATABASE_NAME).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE account_info (id_weplan_account INTEGER, id_relation_line_plan INTEGER, creation_timestamp INTEGER)")
            // Account 42, created at 1_600_000_000_000 ms; both values must read back after the
            // upgrade.
            db.execSQL("INSERT INTO account_info VALUES (?, ?, ?)", arrayOf<Any>(42, 7, 1_600_000_000_000L))
            db.execSQL("CREATE TABLE user_info (_id INTEGER PRIMARY KEY)")
            db.version = 1
        }

        // Opening the writable database runs the upgrade from version 1.
        val db = UserDatabaseHelper.getInstance(app).writableDatabase

        val account = SqlSdkAccountDataSource(app).get()!!
        // The integer account id reads back as the string "42".
        assertEquals("42", account.weplanAccountId)
        assertEquals(1_600_000_000_000L, account.creationDate.millis)
        val simColumns = db.rawQuery("SELECT * FROM sdk_sim LIMIT 0", null).use { it.columnNames.toList() }
        assertTrue(simColumns.containsAll(listOf("subscription_id", "network_coverage", "cell_coverage")))
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertTrue(tables.containsAll(listOf("account_info", "sdk_sim", "temporal_id")))
        assertFalse(tables.any { it == "user_info" || it.endsWith("_old") })
    }
}
