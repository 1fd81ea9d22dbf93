/*
 * Builds a loader for a nickname from the shared configurations. An AdMob entry gets an AdMob
 * loader, with the AppHarbr flag read fresh on each call. A Huawei entry is rejected.
 */
package app.network.factory

import app.nativead.NativeAdLoader as AdmobNativeAdLoader
import app.ads.nativead.NativeAdLoader

class NativeSelectorImpl(
    configurations: List<ads.SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: () -> Boolean,
) : NativeAdsFactory(configurations, defaultNetworksOrder) {

    override fun createAdapter(nickname: String): NativeAdLoader {
        // If nicknames repeat, the first match is used. An unknown nickname throws.
        val configuration = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        return when (configuration.adSdk) {
            ads.AdSdk.ADMOB -> AdmobNativeAdLoader(configuration, enableAppHarbr())
            ads.AdSdk.HUAWEI -> throwUnsupported(configuration)
        }
    }
}
