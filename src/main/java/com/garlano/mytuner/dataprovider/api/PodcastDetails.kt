/*
 * Gson model for one podcast's details, read from snake_case JSON keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class PodcastDetails {
    @SerializedName(value = "podcast_id")
    var podcastId: Long = 0
    /**
     * name, artistName and artworkUrl are lateinit, so reading one the JSON lacked throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName(value = "name")
    lateinit var name: String
    @SerializedName(value = "description")
    var description: String? = null
    @SerializedName(value = "artist_name")
    lateinit var artistName: String
    @SerializedName(value = "artwork_url")
    lateinit var artworkUrl: String
    @SerializedName(value = "position")
    private var position: Int = 0
}
