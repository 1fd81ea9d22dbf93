/*
 * One callback with the ads, failure and cache flags after initialisation.
 */
package consentcallbacks

/**
 * Told once the consent information has been initialised.
 */
interface ConsentInitListener {
    fun onInitialized(canRequestAds: Boolean, isFailed: Boolean, fromCache: Boolean)
}
