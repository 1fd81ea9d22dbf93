/*
 * Keeps the key in a volatile field, so a value set on one thread is seen by the others; only
 * setApiKey writes it.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.Context

/**
 * The backend API key, set at start from the app's resources.
 */
object ApiCredentials {
    @Volatile
    var apiKey: String = ""
        private set

    fun setApiKey(context: Context, key: String) {
        apiKey = key
    }
}
