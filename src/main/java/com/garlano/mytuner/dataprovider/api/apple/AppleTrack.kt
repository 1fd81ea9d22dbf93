/*
 * Holds one track result; the artwork URL is rewritten to size 400 when the track is constructed,
 * so "60x60b" in the URL becomes "400x400b".
 */
package com.garlano.mytuner.dataprovider.api.apple

class AppleTrack(
    val trackId: Long,
    val trackName: String,
    val artist: String,
    artworkUrl: String,
    val countryCode: String,
    val previewUrl: String
) {
    val artworkUrl: String = ArtworkUrls.resizeArtworkUrl(artworkUrl, 400)

    companion object {
        @JvmField
        val EMPTY = AppleTrack(0, "", "", "", "", "")
    }
}
