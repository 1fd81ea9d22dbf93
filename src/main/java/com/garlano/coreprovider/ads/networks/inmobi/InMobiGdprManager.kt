/*
 * Pushes GDPR consent to the InMobi SDK as a JSON object. At construction it derives consent from
 * the ads consent module, and afterwards the accept and reject methods push explicit values. Every
 * push also reads the module's EEA flag to set the applicability field.
 */
package com.garlano.coreprovider.ads.networks.inmobi

import android.util.Log
import com.garlano.coreprovider.consent.AdsConsentModule
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject

private val TAG: String = InMobiGdprManager::class.java.simpleName

/**
 * Handles changes in the GDPR consent status for InMobi network.
 */
class InMobiGdprManager(private val adsConsentModule: AdsConsentModule) {

    init {
        /** If the user is inside EEA and has not consented yet for personalized ads, we must disable them immediately. */
        val personalizedAdsConsent = if (adsConsentModule.isUserInsideEea) {
            adsConsentModule.hasUserConsentedPersonalizedAds()
        } else {
            true
        }

        // Outside the EEA consent is sent as granted, so only EEA users without stored consent
        // start with personalization off.
        updateSdkConsent(personalizedAdsConsent)
    }

    private val isInGdprRegion: Boolean get() = adsConsentModule.isUserInsideEea

    private fun updateSdkConsent(consentAccepted: Boolean) {
        val consentObject = JSONObject()

        try {
            if (consentAccepted) {
                consentObject.put("gdpr_consent_available", true)
            } else {
                consentObject.put("gdpr_consent_available", false)
            }

            val isGdprApplicable = if (isInGdprRegion) "1" else "0"
            consentObject.put("gdpr", isGdprApplicable)
        } catch (e: JSONException) {
            Log.e(TAG, "Error while changing consent", e)
        }

        // Called even after a JSONException, so the SDK may receive a partially filled object.
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    fun updateConsentAccepted() {
        updateSdkConsent(consentAccepted = true)
    }

    fun updateConsentRejected() {
        updateSdkConsent(consentAccepted = false)
    }
}
