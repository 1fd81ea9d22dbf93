/*
 * Reply that adds a lateinit tabs list on top of the ApiResponse fields.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

class TabsResponse : ApiResponse() {
    @SerializedName(value = "tabs")
    lateinit var tabs: List<Tab>
}
