/*
 * Pair of callbacks that a consent flow calls with the user's answer.
 */
package com.garlano.coreprovider.consent

/**
 * Told when the user accepts or rejects personalized ads.
 */
interface AdsConsentListener {
    fun onConsentAccepted()

    fun onConsentRejected()
}
