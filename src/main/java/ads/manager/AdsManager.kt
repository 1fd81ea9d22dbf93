/*
 * A contract of properties and calls. The properties give the banner, premium banner, rectangle
 * and native factories and a native selector. Three calls start the SDKs, fetch remote config and
 * refresh the appHarbrFactory parameters.
 */
package ads.manager

import ads.factory.NetworkFactory
import app.network.factory.NativeAdsFactory
import appharbrads.AppHarbrNetwork
import network.factory.AbstractNetworkFactory

/**
 * The app's ad set-up: the factories of each ad format, and the start of the ad SDKs and of
 * AppHarbr from remote config.
 */
interface AdsManager {
    val bannerFactory: NetworkFactory
    val premiumBannerFactory: NetworkFactory
    val isPremiumEnabled: Boolean
    val rectangleFactory: NetworkFactory
    val nativeFactory: AbstractNetworkFactory
    val nativeSelector: NativeAdsFactory
    val appHarbrFactory: AppHarbrNetwork

    fun initSdk()

    fun fetchRemoteConfig()

    fun refreshAppHarbrParams()
}
