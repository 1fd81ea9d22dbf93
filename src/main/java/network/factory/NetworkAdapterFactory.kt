/*
 * Builds an interstitial adapter for a nickname by finding its configuration and choosing the
 * adapter class by that configuration's ad SDK.
 */
package network.factory

import ads.AdSdk
import ads.InterstitialAdsConfiguration
import interstitial.AdMobInterstitial
import interstitial.InterstitialAdapter as InterstitialNetworkAdapter

class NetworkAdapterFactory(
    configurations: List<InterstitialAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: () -> Boolean
) : AbstractNetworkFactory(
    configurations = configurations,
    defaultNetworksOrder = defaultNetworksOrder
) {

    /**
     * If several configurations share the nickname, the first one wins, and an unknown nickname
     * throws instead of returning null.
     */
    override fun createAdapter(nickname: String): InterstitialNetworkAdapter {
        val configuration = configurations.find { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")
        return when (configuration.adSdk) {
            // The AppHarbr flag is read anew on each call.
            AdSdk.ADMOB -> AdMobInterstitial(configuration, enableAppHarbr.invoke())
            // Always throws, and its Nothing return type lets this branch fit the when.
            AdSdk.HUAWEI -> unsupportedConfiguration(configuration)
        }
    }
}
