/*
 * Opens the named database expecting DaoMaster.SCHEMA_VERSION. Both callbacks are empty, so a file
 * with a zero or lower user_version is only restamped with the new version and its schema is never
 * changed.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import app.dataprovider.entity.DaoMaster

/**
 * Opens the copied ituner.sqlite. The file comes complete from the assets, with its user_version
 * set to DaoMaster.SCHEMA_VERSION, so there is nothing to create or upgrade here.
 */
class DatabaseOpenHelper(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, DaoMaster.SCHEMA_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
