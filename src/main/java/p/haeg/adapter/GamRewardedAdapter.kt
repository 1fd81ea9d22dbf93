/*
 * Resolves the GAM rewarded ad object according to the mediator that served it. With MAX it
 * searches the ad view using the GAM rewarded config's md; with MESON it searches with a fixed
 * argument; any other mediator gets the ad view itself. Both searches return null when the
 * RewardedAd class is not on the classpath.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Provides the GAM rewarded ad object, extends [AdObjectHolder].
 *
 *@property adNetworkParams [AdNetworkParams] The parameters for the ad network, encapsulated in an AdNetworkParams object.
 */
class GamRewardedAdapter(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
    override fun createAdObject(): Any? {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
        // Example: mediatorSdk ADMOB takes the else branch and returns adView unchanged.
        return when (mediatorSdk) {
            AdSdk.MAX -> createGamRewarded()
            AdSdk.MESON -> createRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd() = GamRewardedAdLoader(adNetworkParams)
    /**
     * No ad data is ever produced here.
     */
    override fun createAdData(): Nothing? = null

    private fun createGamRewarded(): Any? {
        // Checked first so RewardedAd is only referenced when the Google Mobile Ads SDK is
        // present.
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            // Throws ClassCastException if the registered object is not a GamRewardedConfig.
            val gamConfig =
                AdapterManager.getInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED) as GamRewardedConfig
            return AdObjectFactory.findObject(
                AdCidType.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.adView,
                gamConfig.objectConfig.md
            )
        }
        return null
    }

    private fun createRewardedAd(): Any? {
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            // Unlike createGamRewarded, uses no config and no AdCidType.
            return AdObjectFactory.findObject(
                RewardedAd::class.java,
                adNetworkParams.adView,
                3
            )
        }
        return null
    }
}
