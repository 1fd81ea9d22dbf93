/*
 * Makes sure the app's SQLite database file exists and passes the checks the code expects, then
 * opens a DAO session on it. getDaoSession first calls prepareDatabase, which validates the file
 * and, when validation reports a problem, rebuilds it from the bundled asset through
 * replaceDatabase. Only after that succeeds is the session created, and a false result aborts with
 * RadiosDatabaseException. A rebuild first saves the rows of user_selected_entities and podcasts
 * from the old file. It then copies the asset to a temp file beside it, checks its byte length
 * against the asset, writes the saved rows back and moves the temp file over the old one.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import com.garlano.mytuner.dataprovider.db.errors.RadiosDatabaseException
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import app.dataprovider.entity.DaoMaster
import app.dataprovider.entity.DaoSession

import status.DbStatus

import logging.Logger

object DatabaseManager {

    /**
     * Chunk size for copying the asset and for counting bytes; the BufferedOutputStream itself
     * uses Kotlin's DEFAULT_BUFFER_SIZE.
     */
    private const val BUFFER_SIZE = 128 * 1024 // 128 KB

    /**
     * Every read, validation and replacement in this object targets this one path inside the app's
     * database directory.
     */
    fun getDatabasePath(context: Context): String {
        return context.getDatabasePath("ituner.sqlite").absolutePath
    }

    /**
     * Preparation runs before the session is built, so the session never opens a file that failed
     * both validation attempts; in that case the exception stops here instead.
     */
    fun getDaoSession(context: Context): DaoSession {
        Logger.debug("Creating database file...")
        val success = prepareDatabase(context)
        if (!success) {
            throw RadiosDatabaseException(
                "Could not create database, check error logs for details"
            )
        }

        Logger.debug("Creating DaoSession...")
        return createSession(context)
    }

    /**
     * Opens read-write in write-ahead-logging mode with no cursor factory; throws SQLiteException
     * when the file cannot be opened, which callers either catch or let propagate.
     */
    private fun openDatabase(path: String): SQLiteDatabase {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING)
    }

    /**
     * Prepares the database, recreating it if necessary.
     *
     * @return true if the database is ready, false if unrecoverable problem
     */
    private fun prepareDatabase(context: Context): Boolean {

        // Debuggable builds first copy the bundled asset into a throwaway file and check its
        // stored version, so an asset whose settings version is not 1050000 fails with an Error at
        // startup.
        if (DatabaseQueries.isDebuggable(context)) {
            val testDb = File.createTempFile("test-ituner-sqlite", ".sqlite")
            try {
                // The empty file made by createTempFile is removed so loadMigrationCursors finds
                // no file and no rows are carried into the test copy.
                testDb.delete()
                val tempPath = testDb.absolutePath
                replaceDatabase(context, tempPath)
                val tempDb = openDatabase(testDb.absolutePath)
                tempDb.use {
                    val dbVersion = DatabaseQueries.getDatabaseVersion(it)
                    if (dbVersion != 1050000) {
                        val message = "DaoMaster.SCHEMA_VERSION is 1050000, but code returned $dbVersion"
                        Logger.error(message)
                        throw Error("Wrong database in use. Did you forget to update DATABASE_VERSION? - $message")
                    }
                }
            } finally {
                testDb.delete()
            }
        }

        // Two attempts. Any validation result other than NO_ERRORS triggers a replacement, and the
        // next pass validates the new file; true comes only from a passing validation. Example: on
        // a first install pass one gets DB_MISSING and copies the asset, then pass two sees
        // NO_ERRORS and returns true. A replacement made in the second pass is never validated, so
        // the method then returns false.
        for (i in 2 downTo 1) {
            try {
                val databasePath = getDatabasePath(context)

                val shouldCopy = validateDatabase(databasePath)

                Logger.debug("shouldCopyDb() => $shouldCopy")
                logToCrashlytics("shouldCopyDb() => $shouldCopy")

                if (shouldCopy == DbStatus.NO_ERRORS) {
                    return true
                }

                // A false result means the copy's size differed from the asset; the destination is
                // left as it was and the loop tries again.
                val replaced = replaceDatabase(context, databasePath)
                if (!replaced) {
                    val warn = "Database not initialized successfully, retrying..."
                    Logger.warn(warn)
                    logToCrashlytics(warn)
                } else {
                    val checkChecksumInfo = "Database replaced successfully"
                    Logger.debug(checkChecksumInfo)
                    logToCrashlytics(checkChecksumInfo)
                }
            } catch (e: IOException) {
                Logger.logException(e, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $e")
            } catch (e: SQLiteException) {
                Logger.logException(e, "Exception while initializing database")
                logToCrashlytics("Exception while initializing database => $e")
            }
        }
        // Reached when neither pass validated; getDaoSession turns this into
        // RadiosDatabaseException.
        return false
    }

    /** Copies the database from assets to the destination path, restoring the user tables of the database that was there */
    private fun replaceDatabase(context: Context, destinationPath: String): Boolean {
        // Rows are read before anything is written, because the file at destinationPath is deleted
        // and replaced below; an absent file yields an empty map.
        val migrationCursors = loadMigrationCursors(destinationPath)

        val databaseFile = File(destinationPath)
        // The copy is built next to the destination, e.g. temp-ituner.sqlite in the same
        // directory, so the final rename stays within one directory.
        val tempDbPath = File(databaseFile.parent, "temp-" + databaseFile.name).absolutePath

        with(File(tempDbPath)) {
            // Removes a leftover copy from an earlier interrupted run so the asset is written into
            // an empty file.
            delete()
            parentFile.mkdirs()

            // Copy DB from assets
            createNewFile()
            val fromData = context.assets.open("ituner.sqlite")
            val out = BufferedOutputStream(FileOutputStream(tempDbPath), DEFAULT_BUFFER_SIZE)
            fromData.copyTo(out, bufferSize = BUFFER_SIZE)
            out.close()
            fromData.close()
        }

        // Compare file
        var doesContentMatch = contentsMatch(File(tempDbPath), context)

        // Rows are restored only after the size check, since inserting them changes the temp
        // file's length and it would no longer equal the asset's.
        restoreTables(tempDbPath, migrationCursors)

        // On a size mismatch the temp file stays in place and the destination is untouched. On a
        // match the old file is deleted and the temp file is renamed onto it; the result of each
        // step is only logged.
        if (doesContentMatch) {
            // Replace old DB with complete file
            File(destinationPath).delete().run { logInfo("Deleted old database? $this") }
            with(File(destinationPath)) {
                parentFile.mkdirs().run { logInfo("Created parent dirs? $this") }
                createNewFile().run { logInfo("Created empty database file? $this") }
                File(tempDbPath).renameTo(this).run { logInfo("Renaming final database? $this") }
            }
        }

        return doesContentMatch
    }

    /**
     * Compares only the byte counts of the asset and the copy, reading both streams fully; any
     * exception counts as a mismatch.
     */
    private fun contentsMatch(localFile: File, context: Context): Boolean {
        try {
            val sizeAsset = context.assets.open("ituner.sqlite").use { it.countBytes() }
            val sizeFile = BufferedInputStream(localFile.inputStream(), DEFAULT_BUFFER_SIZE).use { it.countBytes() }

            return (sizeAsset == sizeFile)
        } catch (e: Exception) {
            Logger.error("Error counting bytes")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Keys are table names and values are that table's rows. A table that cannot be queried, for
     * instance because that file lacks it, is left out while the other is still read; a failure to
     * open the file gives an empty map.
     */
    private fun loadMigrationCursors(databasePath: String): HashMap<String, List<ContentValues>> {
        if (!File(databasePath).exists()) {
            return HashMap()
        }

        val map = HashMap<String, List<ContentValues>>()
        try {
            val db = openDatabase(databasePath)

            try {
                map.put(
                    "user_selected_entities",
                    db.query("user_selected_entities", arrayOf("*"), null, null, null, null, null).cursorToList()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                map.put("podcasts", db.query("podcasts", arrayOf("*"), null, null, null, null, null).cursorToList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            db.close()
        } catch (e: Exception) {
            Logger.error(e, "Exception loadMigrationCursors")
        }
        return map
    }

    /**
     * Walks from the first row to past the last, reading every column with getString, so the saved
     * ContentValues hold text values; a null or empty cursor gives an empty list.
     */
    private fun Cursor?.cursorToList(): List<ContentValues> {
        if (this == null) {
            return emptyList()
        }
        val list = ArrayList<ContentValues>()
        moveToFirst()
        while (!isAfterLast) {
            val mapped = ContentValues()
            for (index in 0 until this.columnCount) {
                mapped.put(getColumnName(index), getString(index))

            }
            list.add(mapped)
            moveToNext()
        }
        return list
    }

    /** data = table names mapped to the rows to restore into them */
    private fun restoreTables(path: String, data: HashMap<String, List<ContentValues>>) {
        // An empty map means nothing was saved, so the temp copy is not even opened.
        if (data.isEmpty()) return

        try {
            val db = openDatabase(path)

            data.keys.forEach { table ->
                val cursorContents = data[table]!!
                cursorContents.forEach {
                    // Each row is written on its own, so a row the new schema rejects is skipped
                    // without stopping the rest. replace inserts or overwrites on a key conflict,
                    // so saved rows win over matching rows from the asset.
                    runCatching {
                        db?.replace(table, null, it)
                        Logger.debug("saving table: $table")
                    }
                }
            }
            db.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createSession(context: Context): DaoSession {
        val dbDirectory = File(getDatabasePath(context)).parentFile
        val wal = File(dbDirectory, "ituner.sqlite-wal")
        val shm = File(dbDirectory, "ituner.sqlite-shm")

        // The -wal and -shm names are SQLite's companion files for the main ituner.sqlite file in
        // the same directory.
        if (wal.exists() || shm.exists()) {
            // Clean up orphaned WAL and SHM files from previous session if necessary
            val db = openDatabase(getDatabasePath(context))
            // Opening and then closing the database is the whole action here; no query runs inside
            // use.
            db.use {
                Logger.debug("Synchronizing WAL from previous session...")
            }
            Logger.debug("WAL from previous session completed. Database should be consistent after this.")
        }

        val helper = DatabaseOpenHelper(context, "ituner.sqlite")
        val db = helper.writableDatabase
        db.enableWriteAheadLogging()
        // Make the DB faster, but less safe
        db.execSQL("PRAGMA synchronous=NORMAL")
        // Improve space management on DB files
        db.execSQL("PRAGMA auto_vacuum=INCREMENTAL")
        return DaoMaster(db).newSession()
    }

    /**
     * Reads to the end of the stream in BUFFER_SIZE chunks and sums what each read returns; the
     * total is an Int and the stream is left at its end.
     */
    private fun InputStream.countBytes(): Int {
        val buffer = ByteArray(BUFFER_SIZE)
        var count = 0
        var read: Int
        while (this.read(buffer).also { read = it } != -1) {
            count += read
        }
        return count
    }

    /**
     * Only a missing file (DB_MISSING), a settings version other than 1050000 (WRONG_SCHEMA), a
     * missing or non-positive server timestamp (SETTINGS_ERROR) or an exception while opening or
     * querying (OTHER) give a status other than NO_ERRORS; each table and geolocation branch below
     * yields NO_ERRORS.
     */
    private fun validateDatabase(databasePath: String): DbStatus {
        if (!File(databasePath).exists()) {
            return DbStatus.DB_MISSING
        }

        var db: SQLiteDatabase? = null
        return try {
            db = openDatabase(databasePath)

            when {
                !DatabaseQueries.hasValidSchema(db) -> DbStatus.WRONG_SCHEMA
                !DatabaseQueries.hasSettingsEntry(db) -> DbStatus.SETTINGS_ERROR
                DatabaseQueries.shouldRecheckTable(db, "radio") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "radios_cities") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "radios_genres") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "country") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "city") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "state") -> DbStatus.NO_ERRORS
                DatabaseQueries.shouldRecheckTable(db, "settings") -> DbStatus.NO_ERRORS
                !DatabaseQueries.hasValidGeoStations(db) -> DbStatus.NO_ERRORS
                else -> DbStatus.NO_ERRORS
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DbStatus.OTHER
        } finally {
            // Closed in finally so the connection is released before replaceDatabase deletes or
            // overwrites the file.
            db?.close()
        }
    }

    private fun logInfo(msg: String) {
        Logger.info(msg)
        logToCrashlytics(msg)
    }

    /**
     * Each message becomes a Crashlytics log line prefixed with the object name.
     */
    private fun logToCrashlytics(msg: String) {
        FirebaseCrashlytics.getInstance().log("DatabaseManager: $msg")
    }

}
