/*
 * Routes the app's consent decisions into OpenSignalWrapper.onUserConsentChanged. The GDPR path
 * derives consent from stored TCF data, the non-GDPR path passes the caller's boolean through, and
 * the privacy popup reuses the legacy personalised-ads preference. enableCollectionForOldUsers can
 * only grant consent, never revoke it.
 */
package com.tordato.countryradios.usecases

import android.app.Application
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.opensignal.OpenSignalWrapper

object OpenSignalUseCases {
    fun onCreateApplication(application: Application) {
        OpenSignalWrapper.onCreateApplication(application)
    }

    fun enableCollectionForOldUsers(application: Application, adsConsent: AdsConsent) {
        // Without a known location the region checks below cannot be trusted, so nothing is
        // changed.
        if (!adsConsent.isUserLocationKnown()) {
            return
        }
        // Users inside the consent region, or who never saw the data collection dialog, are left
        // to the other consent paths.
        if (adsConsent.isUserInsideConsentRegion() || !DataCollectionWarningRemote.wasDialogDisplayed(
                application
            )
        ) {
            return
        }
        // Both a non-null collection state and legacy personalised-ads consent are required before
        // passing true.
        if (OpenSignalWrapper.isCollectingData(application) != null
            && LegacyAdPreferencesUseCase(application).legacyHasConsentedPersonalizedAds()
        ) {
            OpenSignalWrapper.onUserConsentChanged(application, true)
        }
    }

    fun onGdprConsentChanged(application: Application) {
        OpenSignalWrapper.onUserConsentChanged(
            application,
            checkGdprConsentAccepted(application)
        )
    }

    fun onNonGdprConsentChanged(application: Application, consented: Boolean) {
        OpenSignalWrapper.onUserConsentChanged(application, consented)
    }

    fun onPrivacyPopupAccepted(application: Application) {
        OpenSignalWrapper.onUserConsentChanged(
            application,
            LegacyAdPreferencesUseCase(application).legacyHasConsentedPersonalizedAds()
        )
    }

    /**
     * Both the vendor consent and all of purposes 1, 8 and 10 are required; a consent set holding
     * 1 and 8 but not 10 gives false.
     */
    fun checkGdprConsentAccepted(application: Application): Boolean {
        // 1263 is the TCF vendor id checked for OpenSignal
        return IABTCFUtils.hasConsentedToTcfVendor(
            application,
            1263
        ) && IABTCFUtils.getTcfVendorConsents(application).containsAll(
            OpenSignalWrapper.GDPR_PURPOSES
        )
    }
}
