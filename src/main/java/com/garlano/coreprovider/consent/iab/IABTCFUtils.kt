package com.garlano.coreprovider.consent.iab

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.model.AdsMode
import timber.log.Timber

/**
 * Helper class to "read" the IAB TCF Consent metadata stored in shared preferences.
 */
internal object IABTCFUtils {

    private const val KEY_IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies"
    private const val KEY_IABTCF_APP_PURPOSE_CONSENTS = "IABTCF_PublisherConsent"
    private const val KEY_IABTCF_APP_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PublisherLegitimateInterests"
    private const val KEY_IABTCF_TCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"
    private const val KEY_IABTCF_TCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
    private const val KEY_IABTCF_TCF_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
    private const val KEY_IABTCF_TCSTRING = "IABTCF_TCString"

    /**
     * Checks it current user is under "GDPR jurisdiction"
     *
     * @param context the Application context
     *
     * @return Boolean declaring if current user is under "GDPR jurisdiction", or
     * null, if not decision has been made yet
     */
    internal fun gdprApplies(context: Context): Boolean? {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Only a stored value reading exactly "0" or "1" maps to a decision; a missing key or any
        // other value yields null.
        return when (prefs.all[KEY_IABTCF_GDPR_APPLIES]?.toString()) {
            "0" -> false
            "1" -> true
            else -> null
        }
    }

    /**
     * Retrieves the current TC String, value that is stored in the shared
     * preferences as part of the IAB TCF support and contains the summary of the user consent
     *
     * @param context: the Application context
     *
     * @return the TCF data if found, empty string otherwise
     */
    internal fun getTCString(context: Context): String {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // A missing TC string comes back as "" instead of null, so callers cannot tell absent from
        // stored-empty.
        return prefs.getString(KEY_IABTCF_TCSTRING, null) ?: ""
    }

    /**
     * Checks it current user can be shown non-personalized ads (only Purpose 1 consented and
     * Purposes 2,7,9,10 under consent or legitimate interest)
     *
     * @param context the Application context
     *
     * @return Boolean declaring if current user has consented for non-personalized ads and
     * optionally to show content
     */
    internal fun canShowNonPersonalizedAds(context: Context): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(KEY_IABTCF_TCF_PURPOSE_CONSENTS, null)
        // Both the consent and legitimate-interest strings are required even though purpose 1 is
        // checked only against consent; either one missing yields false.
        if (purposeConsents.isNullOrBlank()) {
            return false
        }
        val purposeLegitimateInterests = prefs.getString(KEY_IABTCF_TCF_PURPOSE_LEGITIMATE_INTERESTS, null)
        if (purposeLegitimateInterests.isNullOrBlank()) {
            return false
        }

        // Raw consent bit strings are logged at debug level on every call.
        Timber.tag("IABTCFUtils").d("""IAB purposeConsents: "$purposeConsents"""")
        Timber.tag("IABTCFUtils").d("""IAB purposeLI: "$purposeLegitimateInterests"""")

        return (
                hasConsentFor(
                    intArrayOf(
                        1 // store and access information on a device
                    ),
                    purposeConsents
                ) && hasConsentOrLegitimateInterestFor(
                    intArrayOf(
                        2, // use limited data to select advertising
                        7, // measure ad performance
                        9, // apply market research to generate audience insights
                        10 // develop and improve products
                    ),
                    purposeConsents,
                    purposeLegitimateInterests
                )
                )
    }

    /**
     * Checks it current user can be shown personalized ads (Purpose 1, 3, 4 consented and
     * Purposes 2,7,9,10 under consent or legitimate interest)
     *
     * @param context the Application context
     *
     * @return Boolean declaring if current user has consented for personalized ads and
     * optionally to show content
     */
    internal fun canShowPersonalizedAds(context: Context): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(KEY_IABTCF_TCF_PURPOSE_CONSENTS, null)
        if (purposeConsents.isNullOrBlank()) {
            return false
        }
        val purposeLegitimateInterests = prefs.getString(KEY_IABTCF_TCF_PURPOSE_LEGITIMATE_INTERESTS, null)
        if (purposeLegitimateInterests.isNullOrBlank()) {
            return false
        }
        return (
                hasConsentFor(
                    intArrayOf(
                        1, // store and access information on a device
                        3, // create a personalised ads profile
                        4 // select personalised ads
                    ),
                    purposeConsents
                ) && hasConsentOrLegitimateInterestFor(
                    intArrayOf(
                        2, // use limited data to select advertising
                        7, // measure ad performance
                        9, // apply market research to generate audience insights
                        10 // develop and improve products
                    ),
                    purposeConsents,
                    purposeLegitimateInterests
                )
                )
    }

    /**
     * Checks it current user can be shown limited ads (only Purposes 2,7,9,10 under consent or
     * legitimate interest)
     *
     * @param context the Application context
     *
     * @return Boolean declaring if current user has consented for limited ads
     */
    internal fun canShowLimitedAds(context: Context): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val purposeConsents = prefs.getString(KEY_IABTCF_TCF_PURPOSE_CONSENTS, null)
        if (purposeConsents.isNullOrBlank()) {
            return false
        }
        val purposeLegitimateInterests = prefs.getString(KEY_IABTCF_TCF_PURPOSE_LEGITIMATE_INTERESTS, null)
        if (purposeLegitimateInterests.isNullOrBlank()) {
            return false
        }
        return hasConsentOrLegitimateInterestFor(
            intArrayOf(
                2, // use limited data to select advertising
                7, // measure ad performance
                9, // apply market research to generate audience insights
                10 // develop and improve products
            ),
            purposeConsents,
            purposeLegitimateInterests
        )
    }

    /**
     * Reads the publisher purpose strings rather than the TCF purpose strings, and requires both
     * to be non-blank before checking purposes 1, 9 and 10.
     */
    internal fun acceptedDataCollection(context: Context): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(KEY_IABTCF_APP_PURPOSE_CONSENTS, null)
        if (purposeConsents.isNullOrBlank()) {
            return false
        }
        val purposeLegitimateInterests = prefs.getString(KEY_IABTCF_APP_PURPOSE_LEGITIMATE_INTERESTS, null)
        if (purposeLegitimateInterests.isNullOrBlank()) {
            return false
        }

        return hasConsentOrLegitimateInterestFor(
            intArrayOf(
                1, // Consent or Legitimate Interest accepted for Analytics Storage
                9, // Consent or Legitimate Interest accepted for Ad User Data
                10 // Consent or Legitimate Interest accepted for Ad Personalization
            ),
            purposeConsents,
            purposeLegitimateInterests
        )
    }

    /**
     * Retrieves the current @see [AdsMode] using the IAB TCF
     * Consent strings stored in the shared preferences
     *
     * @param context: the Application context
     *
     * @return the ad mode defined for the current consent status
     */
    internal fun getAdsMode(context: Context): AdsMode {
        // Current user have not reach a decision yet
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Both strings must be non-blank, the same precondition each can-show check repeats; a
        // blank value is treated like no decision yet.
        val purposeConsents = prefs.getString(KEY_IABTCF_TCF_PURPOSE_CONSENTS, null)
        if (purposeConsents.isNullOrBlank()) {
            return AdsMode.NONE
        }
        val purposeLegitimateInterests = prefs.getString(KEY_IABTCF_TCF_PURPOSE_LEGITIMATE_INTERESTS, null)
        if (purposeLegitimateInterests.isNullOrBlank()) {
            return AdsMode.NONE
        }

        // Order matters: personalized needs a superset of the non-personalized purposes (adds 3
        // and 4), which in turn adds purpose 1 consent over limited. Checking the weaker mode
        // first would hide stronger ones. Each call rereads preferences on its own.
        return when {
            canShowPersonalizedAds(context) -> AdsMode.PERSONALIZED
            canShowNonPersonalizedAds(context) -> AdsMode.NON_PERSONALIZED
            canShowLimitedAds(context) -> AdsMode.LIMITED_ADS
            else -> AdsMode.NONE
        }
    }

    /**
     * A non-positive vendorId makes the character lookup throw, since only the upper bound is
     * checked.
     */
    fun hasConsentedToTcfVendor(context: Context, vendorId: Int): Boolean {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val vendorConsents = prefs.getString(KEY_IABTCF_TCF_VENDOR_CONSENTS, null)
        if (vendorConsents.isNullOrBlank()) {
            return false
        }
        return hasAttribute(vendorConsents, vendorId)
    }

    fun getTcfVendorConsents(context: Context): List<Int> {

        // Candidate IDs are fixed at 1 through 11; a stored string longer than 11 characters never
        // contributes beyond index 11.
        val ids = IntArray(11) { it + 1 } // purpose IDs 1 to 11
        val vendorConsents = ids.toMutableList()

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(KEY_IABTCF_TCF_PURPOSE_CONSENTS, null)
        if (purposeConsents.isNullOrBlank()) {
            return emptyList()
        }

        // Filters the purpose-consent string, not the vendor-consent string, so the returned IDs
        // are purpose positions whose character is '1'.
        return vendorConsents.filter {
            hasAttribute(purposeConsents, it)
        }
    }

    private fun hasAttribute(input: String, index: Int): Boolean {
        // Positions are 1-based: index 3 reads input[2]. The length check guards the lookup, so a
        // short string reads as "not granted" instead of throwing. An index of 0 or less passes
        // the length check and throws.
        return input.length >= index && input[index - 1] == '1'
    }

    /**
     * Helper method to determine if a list of [purposes] are present as a consent data
     * (one of the stored in the shared preferences)
     *
     * @param purposes [IntArray] of purpose IDs that you want to check present
     * @param consent string representing the user consent accepted for the current [purposes]
     *
     * @return true if all purposes are present, false if one of them is missing or the
     * consent data is invalid
     *
     * The consent string (or legitimate interest) can be obtained from shared preferences
     * using:
     * [IABTCFUtils.KEY_IABTCF_APP_PURPOSE_CONSENTS]
     * [IABTCFUtils.KEY_IABTCF_APP_PURPOSE_LEGITIMATE_INTERESTS]
     */
    private fun hasConsentFor(purposes: IntArray, consent: String): Boolean {
        for (i in purposes) {
            if (!hasAttribute(consent, i)) {
                return false
            }
        }

        return true
    }

    /**
     * Helper method to determine if a list of [purposes] are present as a consent OR legitimate
     * interest (depending on what is available in the shared preferences for each purpose)
     *
     * @param purposes [IntArray] of purpose IDs that you want to check present
     * @param consent consent string accepted for the current [purposes]
     * @param li legitimate interest string for the current [purposes]
     *
     * @return true if all purposes are present, false if one of them is missing or the
     * consent and legitimate interest data is invalid
     *
     * The consent string (or legitimate interest) can be obtained from shared preferences
     * using:
     * [IABTCFUtils.KEY_IABTCF_APP_PURPOSE_CONSENTS]
     * [IABTCFUtils.KEY_IABTCF_APP_PURPOSE_LEGITIMATE_INTERESTS]
     */
    private fun hasConsentOrLegitimateInterestFor(purposes: IntArray, consent: String, li: String): Boolean {
        for (i in purposes) {
            // Legitimate interest is checked first; either bit being '1' at the same position
            // satisfies a purpose. Every listed purpose must pass, so one miss fails the whole
            // set.
            if (!(hasAttribute(li, i) || hasAttribute(consent, i))) {
                return false
            }
        }

        return true
    }
}
