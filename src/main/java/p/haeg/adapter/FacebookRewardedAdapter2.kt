package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd

/**
 * When the mediation SDK is MESON or ADMOST, the ad view is rebuilt as a RewardedVideoAd. For
 * every other SDK the supplied adView is returned as it is.
 */
class FacebookRewardedAdapter2(
    override val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {
    override fun getAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.getMediationSdk()) {
            AdSdk.MESON, AdSdk.ADMOST -> createRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    override fun createAdapter(): FacebookRewardedAdapter {
        return FacebookRewardedAdapter(adNetworkParams)
    }

    override val adControl: Nothing?
        get() = null

    private fun createRewardedAd(): Any? {
        // The class check lets this run in apps that do not bundle the Facebook SDK. In that case
        // the result is null instead of a class-loading failure.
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
