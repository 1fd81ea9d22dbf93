package de.geo.truth.internal.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One cached geohash lookup (table ghd): the requested and the stored geohash, the postal code
 * found for it, and when it was created.
 */
@Entity(tableName = "ghd", indices = [Index("gh"), Index("ca")])
data class GeoHashData(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "gh_req") val requestedGeoHash: String,
    @ColumnInfo(name = "gh") val geoHash: String,
    @ColumnInfo(name = "pc") val postalCode: String,
    @ColumnInfo(name = "ca") val createdAt: Long,
)
