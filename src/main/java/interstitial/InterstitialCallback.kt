/*
 * Load outcome and dismissal hooks that every implementer must supply.
 */
package interstitial

/**
 * Told how the load of one interstitial ended, and when its shown ad is dismissed.
 */
abstract class InterstitialCallback {
    abstract fun onLoaded()

    abstract fun onLoadError()

    abstract fun onDismiss()
}
