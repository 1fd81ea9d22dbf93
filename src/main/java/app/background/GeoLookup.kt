/*
 * Resolves coordinates to a postal code. It encodes them as a geohash of precision 8 and looks
 * that hash up in the database owned by the settings store.
 */
package app.background

import android.location.Location
import de.geo.truth.internal.room.GeoHashData

class GeoLookup(
    val cacheTtlMs: Long = 21600000L,
    val refreshMs: Long = 21600000L,
    val settingsStore: TruthStateStore,
    val resolver: SettingsApi
) : LocationFormatter {
    override fun nameAt(lat: Double, lng: Double): String? {
        return findEntry(lat, lng)?.postalCode
    }

    override fun nameFor(location: Location): String? {
        return super<LocationFormatter>.nameFor(location)
    }

    fun geohashOf(lat: Double, lng: Double): String? {
        return GeoHashEncoder.INSTANCE.encodeOrNull(lat, lng, 8)
    }

    fun findEntry(lat: Double, lng: Double): GeoHashData? {
        // A point that cannot be encoded returns null without touching the database.
        val hash = geohashOf(lat, lng) ?: return null
        return settingsStore.getDatabase().geoHashDao().findByGeoHash(hash)
    }
}
