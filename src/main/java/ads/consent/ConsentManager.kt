package ads.consent

import com.garlano.coreprovider.consent.iab.IABTCFUtils
import gdpr.ConsentCheck
import android.app.Application
import app.consent.AdsConsentManager
import app.startup.StartupConfig
import privacy.PrivacyUtils

/**
 * Consent validation & propagation to [StartupConfig].
 *
 * - [hasRequiredConsent] checks the consented vendors against the required ones.
 * - All operations delegate to [StartupConfig].
 */
object ConsentManager {

    /**
     * Checks whether all required vendor consents are satisfied.
     */
    fun hasRequiredConsent(application: Application): Boolean {
        // The base consent is checked for vendor id 1263, separately from the network vendors
        // below.
        val hasBaseConsent = IABTCFUtils.hasConsentedToTcfVendor(
            application,
            1263
        )

        // Every vendor listed in StartupConfig.SUPPORTED_CODENAMES must be consented; one missing
        // vendor fails the whole check.
        val hasNetworkConsents = IABTCFUtils
            .getTcfVendorConsents(application)
            .containsAll(StartupConfig.SUPPORTED_CODENAMES)

        return hasBaseConsent && hasNetworkConsents
    }

    fun onConsentChanged(application: Application, adsConsent: AdsConsentManager) {
        // Does nothing until the consent manager is ready, so early callbacks are ignored.
        if (!adsConsent.isReady()) return

        if (adsConsent.isConsentGiven()) {
            // Only reacts when the config is explicitly disabled (false); null and true leave it
            // unchanged.
            if (StartupConfig.shouldEnable(application) == false) {
                StartupConfig.onConfigChanged(
                    application = application,
                    enabled = ConsentManager.hasRequiredConsent(application)
                )
            }
        } else {
            // Outside GDPR regions, or with no decision yet (null), a refused consent changes
            // nothing.
            if (PrivacyUtils.isGdprRegion(application) && StartupConfig.shouldEnable(application) != null) {
                // Only enables, never disables, when the check passes.
                if (ConsentCheck(application).isSatisfied()) {
                    StartupConfig.onConfigChanged(application, enabled = true)
                }
            }
        }
    }

    /**
     * Delegates to [StartupConfig.onApplicationCreated].
     */
    fun resetConsentState(application: Application) {
        StartupConfig.onApplicationCreated(application)
    }

    /**
     * Validates current consent state and propagates to [StartupConfig].
     */
    fun syncConsentState(application: Application) {
        val hasConsent = hasRequiredConsent(application)
        StartupConfig.onConfigChanged(application, enabled = hasConsent)
    }

    /**
     * Directly sets the consent state and propagates to [StartupConfig].
     */
    fun setConsentState(application: Application, consented: Boolean) {
        StartupConfig.onConfigChanged(application, enabled = consented)
    }

    /**
     * Updates consent using [ConsentCheck].
     */
    fun updateConsentFromChecker(application: Application) {
        val consentGiven = ConsentCheck(application).isSatisfied()
        StartupConfig.onConfigChanged(application, enabled = consentGiven)
    }
}
