/*
 * Supplies the ad object and the mediated adapter for Facebook rewarded ads. With MESON or ADMOST
 * as mediator, a RewardedVideoAd is searched for inside the mediator's ad view. For every other
 * mediator, the ad view itself is the ad object.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd

class FacebookRewardedAdapter2(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {
    override fun getAdNetworkParams() = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.ADMOST -> createRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd(): FacebookRewardedAdapter {
        return FacebookRewardedAdapter(adNetworkParams)
    }

    override fun createAdData(): Nothing? = null

    private fun createRewardedAd(): Any? {
        // Returns null when the Facebook RewardedVideoAd class is absent, so the type is used only
        // when that library is present.
        return if (ClassChecker.isClassAvailable("com.facebook.ads.RewardedVideoAd")) {
            AdObjectFactory.findObject(
                RewardedVideoAd::class.java,
                adNetworkParams.adView,
                3,
            )
        } else {
            null
        }
    }
}
