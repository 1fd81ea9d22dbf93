/*
 * Holds two provider ID lists from a version 2 value, one consented and one disclosed. Consent
 * checks only the first list, while disclosure accepts either list.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

class TcfGoogleAdditionalConsentV2 private constructor(
    private val userConsentedAtpProviders: List<String>,
    private val disclosedAtpProviders: List<String>
) : TcfGoogleAdditionalConsent {

    override fun hasUserConsented(providerId: String): Boolean {
        return userConsentedAtpProviders.contains(providerId)
    }

    override fun wasDisclosed(providerId: String): Boolean {
        return disclosedAtpProviders.contains(providerId)
            || userConsentedAtpProviders.contains(providerId) // if user has consented to a provider, it was shown to him first
    }

    companion object {
        fun decode(consented: String, disclosed: String): TcfGoogleAdditionalConsentV2 {
            // Only the text after "dv." is split, so "dv.9.12" gives ["9", "12"] and a bare "dv."
            // gives an empty list instead of [""].
            return TcfGoogleAdditionalConsentV2(
                consented.split("."),
                disclosed
                    .substringAfter("dv.")
                    .takeIf { it.isNotEmpty() }
                    ?.split(".")
                    .orEmpty()
            )
        }
    }
}
