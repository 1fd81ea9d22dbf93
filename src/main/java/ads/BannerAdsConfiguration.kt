/*
 * Holds one banner ad placement's nickname, SDK, unit id, optional custom size and optional slot
 * group id.
 */
package ads

data class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdk,
    val adUnitId: String,
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?
) {
    data class CustomSize(val width: Int, val height: Int)
}
