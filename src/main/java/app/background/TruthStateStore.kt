/*
 * Contract for the persisted state. The getters return nullable values, so an absent value is
 * possible, and each save reports its outcome as a Boolean. getDatabase hands out the Room
 * database directly.
 */
package app.background

import de.geo.truth.components.room.GtDatabase

/**
 * The SDK's persisted state: the enable flag, last send times, stored settings and the database
 * of cached geohash lookups.
 */
interface TruthStateStore {
    fun getEnabled(): Boolean?

    fun setEnabled(enabled: Boolean): Boolean

    fun getLastSentAt(kind: DelayKind): Long?

    fun saveLastSentAt(timestampMs: Long, kind: DelayKind): Boolean

    fun saveGeoResult(result: GeoResult): Boolean

    fun loadSettings(): SyncSettings?

    fun saveSettings(settings: SyncSettings): Boolean

    fun getDatabase(): GtDatabase
}
