package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MediatorInterstitialAdapter(
    val adNetworkParams: AdNetworkParams,
) : MediatedAdProvider<Void?>() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createHandler(): MediatedAd = BidMachineAdFactory2().createInterstitialAd(adNetworkParams)

    override fun getNoResult(): Void? = null

    /**
     * For AdMob, GAM and MAX the ad object is built from the ad view; for other mediators the view
     * itself is the ad object.
     */
    override fun getAdObject(): Any? =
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
