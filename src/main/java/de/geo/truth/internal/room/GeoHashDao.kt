/*
 * Declares a lookup of one cached ghd row by exact geohash.
 */
package de.geo.truth.internal.room

import androidx.room.Dao
import androidx.room.Query

@Dao
interface GeoHashDao {
    @Query("SELECT * FROM ghd WHERE gh = ? LIMIT 1")
    fun findByGeoHash(geoHash: String): GeoHashData?
}
