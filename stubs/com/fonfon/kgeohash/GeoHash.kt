// Stand-in for kgeohash's GeoHash (library not served): encodes a position as a base-32 geohash
// string of the given length (longitude and latitude bits interleaved, longitude first).
package com.fonfon.kgeohash

class GeoHash(latitude: Double, longitude: Double, charsCount: Int) {

    private val hash: String = buildString {
        var latMin = -90.0
        var latMax = 90.0
        var lonMin = -180.0
        var lonMax = 180.0
        var evenBit = true
        var bit = 0
        var ch = 0
        while (length < charsCount) {
            if (evenBit) {
                val mid = (lonMin + lonMax) / 2
                if (longitude >= mid) { ch = ch or (1 shl (4 - bit)); lonMin = mid } else lonMax = mid
            } else {
                val mid = (latMin + latMax) / 2
                if (latitude >= mid) { ch = ch or (1 shl (4 - bit)); latMin = mid } else latMax = mid
            }
            evenBit = !evenBit
            if (bit < 4) bit++ else { append(BASE32[ch]); bit = 0; ch = 0 }
        }
    }

    override fun toString(): String = hash

    private companion object {
        const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"
    }
}
