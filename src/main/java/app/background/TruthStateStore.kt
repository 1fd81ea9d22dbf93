package app.background

import de.geo.truth.components.room.GtDatabase

/**
 * The SDK's persisted state: here the database of cached geohash lookups.
 */
interface TruthStateStore {
    fun getDatabase(): GtDatabase
}
