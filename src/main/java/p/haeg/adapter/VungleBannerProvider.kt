/*
 * Supplies the ad object and mediated ad for a Vungle banner. For MAX, ADMOB and GAM mediators,
 * VungleAdLoader creates the ad from adView. Any other mediator, ADMOST included, gets adView
 * itself. The mediated ad is a VungleBannerAdapter, and no ad data is supplied.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleBannerProvider(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): VungleBannerAdapter {
        return VungleBannerAdapter(getAdNetworkParams())
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> VungleAdLoader.createVungleAd(
                getAdNetworkParams().adView, AdFormat.BANNER, AdCidType.VUNGLE_BANNER_OBJECT
            )
            else -> getAdNetworkParams().adView
        }
    }

    override fun createAdData(): Nothing? {
        return null
    }
}
