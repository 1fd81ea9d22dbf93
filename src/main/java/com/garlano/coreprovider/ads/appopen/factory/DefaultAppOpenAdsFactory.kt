/*
 * Factory for a single network, whose only configuration also forms the whole default order.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AdMobAppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

class DefaultAppOpenAdsFactory(
    configuration: SimpleAdsConfiguration
) : AppOpenAdsFactory(
    configurations = listOf(configuration),
    defaultNetworksOrder = listOf(configuration.nickname)
) {

    override fun create(nickname: String): AppOpenAdBase {
        // Any nickname other than the configuration's own throws here.
        val config = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        // As a returned when expression it must cover every adSdk value; only ADMOB produces an
        // ad, while HUAWEI throws through throwNotSupported.
        return when (config.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobAppOpenAd(config)

            AdSdkNetwork.HUAWEI -> throwNotSupported(config)
        }
    }
}
