/*
 * Request body reporting which search result was clicked, tied to that search by its UUID.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from the JSON keys: clickedPosition goes out as clicked_result_number and
 * objectId as clicked_object_id.
 */
data class SearchFeedbackBody(

        @SerializedName("app_codename")
        val appCodename: String,

        @SerializedName("search_uuid")
        val searchUuid: String,

        @SerializedName("clicked_result_number")
        val clickedPosition: Int,

        @SerializedName("clicked_object_type")
        val clickedObjectType: String,

        @SerializedName("clicked_object_id")
        val objectId: Long

)
