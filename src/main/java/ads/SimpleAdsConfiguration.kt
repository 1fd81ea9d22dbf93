/*
 * Holds an ad placement's nickname, SDK and unit id, with no extra options.
 */
package ads

data class SimpleAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdk,
    val adUnitId: String)
