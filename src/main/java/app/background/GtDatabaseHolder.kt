/*
 * The shared instance builds the Room database on the first get and returns the same one
 * afterwards. @Synchronized keeps two threads from building it twice, and the application context
 * is used so no activity is held.
 */
package app.background

import android.content.Context
import androidx.room.Room
import de.geo.truth.components.room.GtDatabase

/**
 * Opens the SDK's database once per process.
 */
class GtDatabaseHolder private constructor() {
    @Volatile
    private var database: GtDatabase? = null

    @Synchronized
    fun get(context: Context): GtDatabase =
        database ?: Room.databaseBuilder(context.applicationContext, GtDatabase::class.java, "gt_database")
            .build()
            .also { database = it }

    companion object {
        val instance = GtDatabaseHolder()
    }
}
