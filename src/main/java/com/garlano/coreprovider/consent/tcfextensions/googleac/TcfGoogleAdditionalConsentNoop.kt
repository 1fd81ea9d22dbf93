/*
 * Fallback that answers false to both questions for every provider id, so callers never need a
 * null check.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Stands for an Additional Consent string that could not be read: no provider consented or
 * disclosed.
 */
object TcfGoogleAdditionalConsentNoop : TcfGoogleAdditionalConsent {
    override fun hasUserConsented(providerId: String): Boolean = false

    override fun wasDisclosed(providerId: String): Boolean = false
}
