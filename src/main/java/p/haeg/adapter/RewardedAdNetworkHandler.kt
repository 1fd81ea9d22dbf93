/*
 * Supplies the ad object and the mediated adapter for a Vungle rewarded ad. Under MAX, AdMob, GAM
 * or AdMost mediation, the ad object is looked up from the ad view through VungleAdLoader. For
 * other mediators the ad view itself is used, and no ad data is created.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedAdNetworkHandler(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM , AdSdk.ADMOST  -> {
                return VungleAdLoader.createVungleAd(
                    adNetworkParams.adView,
                    AdFormat.REWARDED,
                    AdCidType.VUNGLE_REWARDED_OBJECT
                )
            }

            else -> adNetworkParams.adView
        }
    }

    override fun createAdData(): Nothing? = null
    override fun createMediatedAd(): MediatedAd {
        return VungleRewardedAdapter(adNetworkParams)
    }
}
