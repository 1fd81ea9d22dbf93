/*
 * Starts the HyBid SDK once per instance, at construction, and forwards GDPR consent choices to
 * its user data manager.
 */
package com.garlano.coreprovider.ads.networks.hybid

import android.app.Application
import com.garlano.coreprovider.ads.R
import net.pubnative.lite.sdk.HyBid

class HyBidInitializer(application: Application) {
    private val appToken: String = application.resources.getString(R.string.hybid_app_token)

    init {
        if (isConfigured) {
            HyBid.initialize(appToken, application)
            HyBid.setLocationUpdatesEnabled(false)
        }
    }

    /**
     * A blank token, including one of whitespace only, turns construction and every consent update
     * into a no-op.
     */
    private val isConfigured: Boolean get() = appToken.isNotBlank()

    fun updateGdprConsent(userConsented: Boolean) {
        if (isConfigured) {
            val userDataManager = HyBid.getUserDataManager()

            if (userConsented) {
                userDataManager.grantConsent()
            } else {
                userDataManager.denyConsent()
            }
        }
    }
}
