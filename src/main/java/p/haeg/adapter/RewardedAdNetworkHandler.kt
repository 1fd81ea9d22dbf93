package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedAdNetworkHandler(override val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            // Under these mediators the Vungle rewarded object is built from the mediator's view;
            // for other SDKs the view is the ad object.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM , AdSdk.ADMOST  -> {
                return VungleAdLoader.instance.createVungleAd(
                    adNetworkParams.adView,
                    AdFormat.REWARDED,
                    AdCidType.VUNGLE_REWARDED_OBJECT
                )
            }

            else -> adNetworkParams.adView
        }
    }

    /**
     * This handler has no empty-data placeholder.
     */
    override fun getEmptyData() = null
    override fun createAdController(): AdController {
        return VungleRewardedAdControllerFactory().create(adNetworkParams)
    }
}
