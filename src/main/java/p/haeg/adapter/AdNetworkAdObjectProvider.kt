/*
 * Supplies the ad object and mediated ad for an interstitial. When the mediator is MAX, ADMOB, GAM
 * or ADMOST, the ad view is wrapped through VungleAdLoader.createVungleAd; otherwise the view is
 * used as it is. Ad data is always null, and the mediated ad comes from VungleInterstitialFactory.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdNetworkAdObjectProvider(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): MediatedAd? {
        return VungleInterstitialFactory().createAdapter(getAdNetworkParams())
    }

    override fun createAdData(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.mediatorSdk) {
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST -> {
                VungleAdLoader.createVungleAd(
                    adObject = getAdNetworkParams().adView,
                    adFormat = AdFormat.INTERSTITIAL,
                    reflectionId = AdCidType.VUNGLE_INTERSTITIAL_OBJECT
                )
            }

            else -> getAdNetworkParams().adView
        }
    }
}
