/*
 * Supplies the ad object and handler for a Pangle rewarded ad. Under AdMob, GAM, MAX or AdMost
 * mediation, the PAGRewardedAd is located inside the mediator's ad view. Any other mediator gets
 * the ad view itself. createMediatedAd returns a new AdNetworkHandlerImpl on each call, and no ad
 * data is produced.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd

class PangleRewardedHandlerParams(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> loadPangleRewarded()
            else -> adNetworkParams.adView
        }

    override fun createMediatedAd(): MediatedAd {
        return AdNetworkHandlerImpl(adNetworkParams)
    }


    private fun loadPangleRewarded(): Any? {
        // Returns null before PAGRewardedAd or the Pangle config is touched when the Pangle SDK
        // class is absent.
        if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
            return null
        }

        val pangleConfig: PangleRewardedConfig = AdapterManager.getInstance().getAdapterObject(
            AdSdk.PANGLE,
            AdFormat.REWARDED
        ) as PangleRewardedConfig
        val md: Int
        val adCidType: AdCidType
        // MAX uses its own lookup type and the md from the config's maxObject. AdMob, GAM and
        // AdMost all share the Google entry.
        if (adNetworkParams.mediatorExtraData.mediatorSdk == AdSdk.MAX) {
            adCidType = AdCidType.PANGLE_MAX_OBJECT
            md = pangleConfig.maxObject.md
        } else {
            adCidType = AdCidType.PANGLE_GOOGLE_OBJECT
            md = pangleConfig.googleObject.md
        }
        return AdObjectFactory.findObject(
            adCidType,
            PAGRewardedAd::class.java,
            adNetworkParams.adView,
            md
        )
    }

    override fun createAdData(): Nothing? = null

}
