/*
 * Creates a banner network for a nickname by finding its configuration. ADMOB entries become an
 * AdmobNetwork that gets the AppHarbr flag as read at that moment and the fixed admob flag. HUAWEI
 * entries are rejected.
 */
package ads.factory

import ads.AdSdk
import ads.BannerAdsConfiguration
import app.ads.AdmobNetwork
import app.ads.BannerAd

class HarbrNetworkFactory(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: () -> Boolean,
    private val admobEnabled: Boolean
) : NetworkFactory(configurations, defaultNetworksOrder) {
    override fun createNetwork(nickname: String): BannerAd {
        val configuration = configurations.firstOrNull {
            it.nickname == nickname
        }
        // An unmatched nickname throws IllegalArgumentException, and when nicknames repeat the
        // first listed configuration is used.
        requireNotNull(configuration) { "Unknown network '${nickname}'" }
        // Exhaustive over AdSdk, so adding an SDK value stops this from compiling until the
        // factory handles it.
        return when (configuration.adSdk) {
            AdSdk.ADMOB -> AdmobNetwork(configuration, enableAppHarbr(), admobEnabled)
            AdSdk.HUAWEI -> throwUnsupported(configuration)
        }
    }
}
