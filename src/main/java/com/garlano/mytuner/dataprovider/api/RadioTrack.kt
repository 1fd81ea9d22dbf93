/*
 * Gson model for the track a radio station is playing, whose toString gives a one-line summary of
 * the metadata flag, artist and track.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class RadioTrack {

    @SerializedName(value = "radio_id")
    private var radioId: Int = 0

    @SerializedName(value = "no_metadata_available")
    var noMetadataAvailable: Boolean = false

    @SerializedName(value = "itunes_song_id")
    var itunesSongId: Long = 0

    /**
     * These lateinit strings throw UninitializedPropertyAccessException when read if the reply
     * left them out.
     */
    @SerializedName(value = "artwork_url_large")
    lateinit var artworkUrlLarge: String

    @SerializedName(value = "artist_name")
    lateinit var artistName: String

    @SerializedName(value = "preview_url")
    lateinit var previewUrl: String

    @SerializedName(value = "track_name")
    lateinit var trackName: String

    @SerializedName(value = "metadata")
    lateinit var metadata: String

    /**
     * Reads artistName and trackName, so it throws when either was never set.
     */
    override fun toString(): String {
        return "noMetadataAvailable => $noMetadataAvailable; artist => $artistName; => track => $trackName"
    }
}
