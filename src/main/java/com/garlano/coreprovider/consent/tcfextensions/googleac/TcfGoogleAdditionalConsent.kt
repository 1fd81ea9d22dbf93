/*
 * Answers, for each provider id, whether the user consented and whether the provider was
 * disclosed.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Google's Additional Consent (the AC string) for ad technology providers outside the TCF.
 */
interface TcfGoogleAdditionalConsent {
    fun hasUserConsented(providerId: String): Boolean

    fun wasDisclosed(providerId: String): Boolean
}
