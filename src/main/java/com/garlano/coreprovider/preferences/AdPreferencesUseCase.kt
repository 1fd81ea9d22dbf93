/*
 * Reads and writes one boolean in the default shared preferences, and the value is false until it
 * is set. Writes use apply, so the new value is visible in memory at once and reaches disk
 * asynchronously.
 */
package com.garlano.coreprovider.preferences

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The user's persisted answer to personalized ads.
 */
class AdPreferencesUseCase(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    fun hasUserConsentedPersonalizedAds(): Boolean =
        preferences.getBoolean(KEY_CONSENTED_PERSONALIZED_ADS, false)

    fun setUserConsentedPersonalizedAds(consented: Boolean) {
        preferences.edit().putBoolean(KEY_CONSENTED_PERSONALIZED_ADS, consented).apply()
    }

    private companion object {
        const val KEY_CONSENTED_PERSONALIZED_ADS = "user_consented_personalized_ads"
    }
}
