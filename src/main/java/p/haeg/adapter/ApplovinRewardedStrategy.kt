/*
 * Supplies an AdObjectHolder with the pieces of an AppLovin rewarded ad: the given params, a
 * mediated ad built by ApplovinRewardedHandler, no ad data, and an ad object chosen by mediator.
 * Under ADMOST, ADMOB or GAM that object comes from createSdkObject; under any other mediator it
 * is the ad view itself.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

internal class ApplovinRewardedStrategy(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): MediatedAd {
        return ApplovinRewardedHandler().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOST,
            AdSdk.ADMOB,
            AdSdk.GAM -> return createSdkObject()
            else -> adNetworkParams.adView
        }
    }

    private fun createSdkObject(): Any? {
        // Prefers the AppLovin mediation adapter found in the ad view when the ad id names it and
        // its class is loadable. Otherwise it falls back to the AppLovin SDK instance, which needs
        // an app context, and gives null when neither applies.
        return if (adNetworkParams.adId.contains("AppLovinMediationAdapter") && ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
            AdObjectFactory.findObject(
                AppLovinMediationAdapter::class.java,
                adNetworkParams.adView,
                7
            )
        } else if (ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null) {
            AppLovinSdk.getInstance(AppHarbr.getContext())
        } else null
    }

    override fun createAdData(): Nothing? {
        return null
    }

}
