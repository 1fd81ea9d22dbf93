package app.db.sqlite

import android.database.sqlite.SQLiteProgram

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * A base class that wraps Android's `SQLiteProgram` class, providing methods for binding data to SQL statements.
 *
 * This class implements the [SupportSQLiteProgram] interface by delegating to the wrapped program.
 *
 * @param program The `SQLiteProgram` instance that this wrapper wraps.
 *
 */
open class SqliteProgramWrapper(
    /**
     * The underlying `SQLiteProgram` instance.
     */
    val program: SQLiteProgram,
) : SupportSQLiteProgram {
    /**
     * Binds a BLOB to a specific position in the SQL statement.
     *
     * @param index The index of the parameter to bind the BLOB to.
     * @param value The BLOB to bind.
     */
    override fun bindBlob(index: Int, value: ByteArray) {
        // Indexes are 1-based, as in Android's SQLiteProgram; the bytes are passed through
        // unchanged.
        program.bindBlob(index, value)
    }

    /**
     * Binds a null value to a specific position in the SQL statement.
     *
     * @param index The index of the parameter to bind the null value to.
     */
    override fun bindNull(index: Int) {
        // SQL NULL has its own call because the other bind methods here take non-null values only.
        program.bindNull(index)
    }

    /**
     * Binds a string to a specific position in the SQL statement.
     *
     * @param index The index of the parameter to bind the string to.
     * @param value The string to bind.
     */
    override fun bindString(index: Int, value: String) {
        program.bindString(index, value)
    }

    /**
     * Binds an integer to a specific position in the SQL statement.
     *
     * @param index The index of the parameter to bind the integer to.
     * @param value The integer to bind.
     */
    override fun bindLong(index: Int, value: Long) {
        // Every integer width is bound as a 64-bit Long.
        program.bindLong(index, value)
    }

    /**
     * Binds a floating-point number to a specific position in the SQL statement.
     *
     * @param index The index of the parameter to bind the float to.
     * @param value The float to bind.
     */
    override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    /**
     * Closes the underlying `SQLiteProgram` instance.
     */
    override fun close() {
        // Closes the program the statement subclass uses too, so no further binds or executions
        // should follow.
        program.close()
    }

}
