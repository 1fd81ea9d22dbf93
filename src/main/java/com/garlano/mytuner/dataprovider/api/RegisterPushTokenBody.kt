/*
 * Request body pairing a device token with push tokens, serialised by Gson under snake_case keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

/**
 * pushToken defaults to an empty string when omitted, and firebasePushToken may be null.
 */
data class RegisterPushTokenBody(

        @SerializedName("app_codename")
        val appCodename: String,

        @SerializedName("device_token")
        val deviceToken: String,

        @SerializedName("push_token")
        val pushToken: String = "",

        @SerializedName("firebase_push_token")
        val firebasePushToken: String?
)
