package interstitial

/**
 * Why an interstitial is shown: enough clicks (zapping), enough time (timer), or none pending.
 */
enum class ShowOrigin { None, Zapping, Timer }
