/*
 * Gives the base holder a BidMachine handler and the rewarded ad object. For AdMob, GAM and MAX,
 * the factory extracts the object from the ad view; any other mediator gets the ad view itself.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedMediatorHandler(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): MediatedAd? {
        return BidMachineRewardedFactory().createHandler(adNetworkParams)
    }

    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> BidMachineAdFactory.createAdObject(AdFormat.REWARDED, adNetworkParams.adView)
            else -> adNetworkParams.adView
        }
    }
}
