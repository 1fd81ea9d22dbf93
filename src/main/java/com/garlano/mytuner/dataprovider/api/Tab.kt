/*
 * Gson model for one named tab holding a list of podcast or radio entries.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class Tab {
    @SerializedName(value = "key")
    lateinit var key: String
    @SerializedName(value = "name")
    lateinit var name: String
    /**
     * Null when the JSON has no list.
     */
    @SerializedName(value = "list")
    var list: List<PodcastOrRadioResponse>? = null
}
