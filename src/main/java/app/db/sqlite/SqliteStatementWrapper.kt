package app.db.sqlite

import android.database.sqlite.SQLiteStatement

import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Wraps Android's `SQLiteStatement` class, implementing the [SupportSQLiteStatement] interface.
 *
 * This class provides methods to execute SQL statements, insert data, and manage the statement's lifecycle.
 *
 */
class SqliteStatementWrapper(
    /**
     * The underlying `SQLiteStatement` instance.
     */
    val statement: SQLiteStatement,
) : SqliteProgramWrapper(statement), SupportSQLiteStatement {
    /**
     * Inserts a new row into the table associated with the SQL statement.
     *
     * @return The ID of the newly inserted row.
     */
    override fun executeInsert(): Long {
        // Android returns the new row ID, or -1 when no row was inserted.
        return statement.executeInsert()
    }

    /**
     * Executes the SQL statement and updates or deletes rows in the table.
     *
     * @return The number of rows that were changed or deleted by the statement.
     */
    override fun executeUpdateDelete(): Int {
        // The count covers only rows changed by this UPDATE or DELETE.
        return statement.executeUpdateDelete()
    }

}
