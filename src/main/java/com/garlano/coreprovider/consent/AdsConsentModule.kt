package com.garlano.coreprovider.consent

import android.content.Context
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

/**
 * Base class to handle the consent to show ads and some utility methods to verify
 * if the consent status is correct.
 */
abstract class AdsConsentModule(context: Context) {
    /**
     * Stores the persisted personalized-ads consent shared by all subclasses.
     */
    val adPreferencesUseCase = AdPreferencesUseCase(context)

    private val consentListeners: MutableList<AdsConsentListener> = mutableListOf()

    /**
     * Duplicates are ignored, so each listener is notified once per change.
     */
    fun addListener(listener: AdsConsentListener) {
        if (!consentListeners.contains(listener)) {
            consentListeners += listener
        }
    }

    /**
     * True only for EEA users who have not consented; users outside the EEA are never disabled.
     */
    fun arePersonalizedAdsDisabled(): Boolean =
        isUserInsideEea && !hasUserConsentedPersonalizedAds()

    /**
     * Order: subclass hook, then persisted preference, then listeners, so listeners that read the
     * preference see the new value.
     */
    fun consentAccepted() {
        onConsentAccepted()

        adPreferencesUseCase.setUserConsentedPersonalizedAds(true)

        consentListeners.forEach { it.onConsentAccepted() }
    }

    /**
     * Notifies listeners without persisting consent, so the stored preference keeps its previous
     * value.
     */
    fun consentAcceptedOutsideEEA() {
        onConsentAccepted()

        consentListeners.forEach { it.onConsentAccepted() }
    }

    /**
     * Mirrors consentAccepted with the preference stored as false.
     */
    fun consentRejected() {
        onConsentRejected()

        adPreferencesUseCase.setUserConsentedPersonalizedAds(false)

        consentListeners.forEach { it.onConsentRejected() }
    }

    /**
     * Determines if the user is inside EEA or not.
     */
    abstract val isUserInsideEea: Boolean
    abstract fun onConsentAccepted()
    abstract fun onConsentRejected()

    fun hasUserConsentedPersonalizedAds(): Boolean = adPreferencesUseCase.hasUserConsentedPersonalizedAds()

    fun removeListener(listener: AdsConsentListener) {
        consentListeners -= listener
    }
}
