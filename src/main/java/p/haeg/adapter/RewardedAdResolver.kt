package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

/**
 * Resolves the underlying ad object for Yandex rewarded ads.
 * When mediated by AdMob, GAM, MAX or AdMost, the inner Yandex object is looked up;
 * otherwise the ad view itself is used.
 */
class RewardedAdResolver(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdObject(): Any? {
        // Only ads mediated by AdMob, GAM, MAX or AdMost need the inner Yandex object. Any other
        // mediator uses the ad view directly.
        return when (getAdNetworkParams().mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
            AdSdk.ADMOST -> {
                loadYandexRewardedAd()
            }

            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd(): YandexRewardedAdNetwork {
        return YandexRewardedAdNetwork(getAdNetworkParams())
    }

    override fun createAdData(): Nothing? {
        return null
    }

    /**
     * Resolves the Yandex [RewardedAd] object from the ad view using the Yandex rewarded
     * config, falling back to the ad view. Returns null if the Yandex class is missing.
     */
    private fun loadYandexRewardedAd(): Any? {
        // A missing Yandex class yields null, not the ad view fallback used below.
        if (!ClassChecker.isClassAvailable("com.yandex.mobile.ads.rewarded.RewardedAd")) return null

        // The Yandex rewarded config supplies the `md` for the lookup.
        val yandexConfig =
            AdapterManager.getInstance()
                .getAdapterObject(AdSdk.YANDEX, AdFormat.REWARDED) as RewardedAdData

        // If the lookup finds nothing, the ad view itself is returned.
        return AdObjectFactory.findObject(
            AdCidType.YANDEX_REWARDED_OBJECT,
            RewardedAd::class.java,
            getAdNetworkParams().adView,
            yandexConfig.obj.md
        ) ?: getAdNetworkParams().adView
    }
}
