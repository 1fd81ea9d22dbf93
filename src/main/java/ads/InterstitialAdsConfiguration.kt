/*
 * Holds one interstitial ad placement's nickname, SDK, unit id and optional slot id.
 */
package ads

data class InterstitialAdsConfiguration(
        val nickname: String,
        val adSdk: AdSdk,
        val adUnitId: String,
        val amazonSlotId: String?)
