/*
 * Stores the consent answers in the default shared preferences under fixed keys, for a later
 * registration to read. init only keeps the application.
 */
package com.garlano.mytuner.dataprovider.api

import android.app.Application
import androidx.preference.PreferenceManager
import consentmodel.ConsentRecord

/**
 * Start-up of the backend client, and the consent answers kept for it to send with the next
 * device registration.
 */
object ApiManager {
    @Volatile
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
    }

    /**
     * The consent type is stored by its enum name next to the consent string. apply writes
     * asynchronously, and a later call overwrites both values.
     */
    fun sendConsent(application: Application, consent: ConsentRecord) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString("API_CONSENT_TYPE", consent.consentType.name)
            .putString("API_CONSENT_STRING", consent.consentString)
            .apply()
    }

    fun sendConsentFlag(application: Application, granted: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putBoolean("API_CONSENT_GRANTED", granted)
            .apply()
    }
}
