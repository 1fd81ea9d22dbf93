/*
 * One callback per interstitial event; none of them carries data.
 */
package events

/**
 * Told of the interstitial manager's events: a preload started, an ad was shown, or none could be.
 */
interface PendingTarget {
    fun onPreload()

    fun onShown()

    fun onNoAdAvailable()
}
