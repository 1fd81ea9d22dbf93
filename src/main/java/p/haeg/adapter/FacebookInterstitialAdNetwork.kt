/*
 * Supplies the parts of a Facebook interstitial to AdObjectHolder: a FacebookAdHolder as the
 * mediated ad, no ad data, and an ad object chosen by mediator.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdNetwork(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Only MAX and ADMOST search the ad view for an InterstitialAd; other mediators use
            // the ad view itself.
            AdSdk.MAX, AdSdk.ADMOST -> getFacebookInterstitialObject()
            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd(): FacebookAdHolder {
        return FacebookAdHolder(adNetworkParams)
    }

    override fun createAdData(): Nothing? {
        return null
    }

    fun getFacebookInterstitialObject(): Any? {
        // The class check comes first, so the config lookup and the InterstitialAd class reference
        // run only when the Facebook SDK class is present.
        if (!ClassChecker.isClassAvailable("com.facebook.ads.InterstitialAd")) return null
        // This cast is not a safe cast, so a missing or different adapter object throws here
        // instead of yielding null.
        val config =
            AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL) as FacebookInterstitialConfig

        return AdObjectFactory.findObject(
            InneractiveValue.FACEBOOK_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adView,
            config.maxAdViewDetails.md
        )
    }
}
