/*
 * Three callbacks with no arguments; DebugFlags calls onAdsEnabled and onAdsDisabled as its flags
 * change.
 */
package ads

/**
 * Told when ads become enabled, start loading or are disabled.
 */
interface AdsStateListener {
    fun onAdsEnabled()

    fun onAdsLoading()

    fun onAdsDisabled()
}
