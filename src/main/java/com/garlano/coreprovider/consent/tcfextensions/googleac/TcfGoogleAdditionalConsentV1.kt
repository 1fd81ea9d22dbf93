/*
 * Holds the provider IDs of a version 1 value, split on dots, and answers consent by list
 * membership; this version never reports any provider as disclosed.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

class TcfGoogleAdditionalConsentV1 private constructor(
    private val atpProviders: List<String>
) : TcfGoogleAdditionalConsent {

    override fun hasUserConsented(providerId: String): Boolean {
        return atpProviders.contains(providerId)
    }

    override fun wasDisclosed(providerId: String): Boolean = false

    companion object {
        fun decode(payload: String): TcfGoogleAdditionalConsentV1 {
            return TcfGoogleAdditionalConsentV1(
                payload.split(".")
            )
        }
    }
}
