/*
 * Holds one podcast entry as Gson parses it from JSON, with each property taking the snake_case
 * key named in its annotation.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Gson fills lateinit fields reflectively; when a key is absent the field stays uninitialized and
 * reading it throws UninitializedPropertyAccessException.
 */
class PodcastItem {

    /**
     * podcastId and position keep 0 when their key is absent, because the no-argument constructor
     * sets these defaults before Gson fills the fields.
     */
    @SerializedName(value = "podcast_id")
    var podcastId: Long = 0L

    @SerializedName(value = "name")
    lateinit var name: String

    @SerializedName(value = "artist_name")
    lateinit var artistName: String

    @SerializedName(value = "artwork_url")
    lateinit var artworkUrl: String
    @SerializedName(value = "position")

    var position: Int = 0

}
