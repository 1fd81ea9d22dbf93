/*
 * One callback that delivers the three booleans of a consent check.
 */
package consentlisteners

/** The answer of a consent check: whether ads may be requested and what the user chose. */
interface ConsentCheckListener {
    fun onConsentChecked(canRequestAds: Boolean, isPrivacyOptionsRequired: Boolean, userConsentedPersonalizedAds: Boolean)
}
