/*
 * A value type for one consent answer; as a data class it compares by all five fields,
 * providerConfig included.
 */
package consentmodel

import app.consent2.ConsentConfig

/**
 * One consent answer: its type, whether ads may be requested, the TCF consent string, and the
 * Additional Consent providers it allows.
 */
data class ConsentRecord(
    val consentType: ConsentType,
    val canRequestAds: Boolean,
    val consentData: String,
    val status: String,
    val providerConfig: ConsentConfig = ConsentConfig.default()
) {
    /**
     * Only PERSONALIZED counts as granted, so NON_PERSONALIZED or LIMITED_ADS gives false even
     * when canRequestAds is true.
     */
    val isGranted: Boolean get() = consentType == ConsentType.PERSONALIZED

    val consentString: String get() = consentData
}
