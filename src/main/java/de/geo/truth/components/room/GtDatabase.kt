/*
 * Declares a Room database holding the single ghd table of GeoHashData rows and exposes its DAO;
 * schema export is off.
 */
package de.geo.truth.components.room

import androidx.room.Database
import androidx.room.RoomDatabase
import de.geo.truth.internal.room.GeoHashDao
import de.geo.truth.internal.room.GeoHashData

/**
 * The location SDK's Room database, schema version 1 (see GtDatabase_Impl).
 */
@Database(entities = [GeoHashData::class], version = 1, exportSchema = false)
abstract class GtDatabase : RoomDatabase() {
    abstract fun geoHashDao(): GeoHashDao
}
