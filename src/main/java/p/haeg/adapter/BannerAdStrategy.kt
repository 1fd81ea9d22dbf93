/*
 * Supplies an AdObjectHolder for BidMachine banners: the params as given, a
 * BidMachineBannerAdapter as the mediated ad, and no ad data.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BannerAdStrategy(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): BidMachineBannerAdapter {
        return BidMachineBannerAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        // Under MAX, ADMOB or GAM, BidMachineAdFactory builds the banner object from the ad view;
        // any other mediator gets the raw ad view.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM -> BidMachineAdFactory.createAdObject(AdFormat.BANNER, adNetworkParams.adView)
            else -> adNetworkParams.adView
        }
    }

    override fun createAdData(): Nothing? {
        return null
    }

}
