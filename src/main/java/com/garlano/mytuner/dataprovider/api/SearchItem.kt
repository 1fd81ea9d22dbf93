/*
 * Gson model for one search result, read from snake_case JSON keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class SearchItem {
    /**
     * The lateinit strings throw on read if the reply omitted them.
     */
    @SerializedName(value = "artist_name")
    lateinit var artistName: String

    /**
     * The JSON key is id, and itemId stays 0 when it is absent.
     */
    @SerializedName(value = "id")
    var itemId: Long = 0

    @SerializedName(value = "artwork_url")
    lateinit var artworkUrl: String

    @SerializedName(value = "name")
    lateinit var name: String

    @SerializedName(value = "type")
    lateinit var type: String
}
