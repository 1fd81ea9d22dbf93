/*
 * Supplies Google Cast with options whose only setting is the receiver application ID, read from
 * the string resource that CastConfig names.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import app.playservices.CastConfig
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import logging.Logger

/**
 * [OptionsProvider] providing the Cast options needed for Google Cast.
 */
class GoogleCastOptionsProvider : OptionsProvider {

    /**
     * Null adds no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? = null

    override fun getCastOptions(context: Context): CastOptions {
        val rid = CastConfig.RECEIVER_APP_ID
        val appId = context.getString(rid)

        // A blank ID is only logged; the options are still built with it.
        if (appId.isBlank()) {
            Logger.warn("Receiver application ID is not defined - casting will not work")
        }
        return CastOptions.Builder()
            .setReceiverApplicationId(appId)
            .build()
    }

}
