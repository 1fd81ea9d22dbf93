/*
 * Gives the ad object for a BidMachine interstitial: under AdMob, GAM or MAX mediation
 * BidMachineAdFactory builds it from the ad view, and any other mediator, AdMost included, uses
 * the ad view itself.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MediatorInterstitialAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): MediatedAd = BidMachineInterstitialFactory().createInterstitialAd(adNetworkParams)

    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX ->
                BidMachineAdFactory.createAdObject(
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.adView
                )

            else -> {
                adNetworkParams.adView
            }
        }
}
