/*
 * Supplies the InMobi interstitial object behind an ad to the AdObjectHolder base, depending on
 * which mediation SDK delivered it. An ad view that already is an InMobiInterstitial is returned
 * directly. Otherwise AdObjectFactory.findObject looks for one inside the mediator's object, using
 * values from the InMobi interstitial adapter data held by AdapterManager.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InterstitialMediatorHandler(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createMediatedAd(): NetworkAdHandler {
        return NetworkAdHandler(adNetworkParams, AdSdk.INMOBI, AdFormat.INTERSTITIAL)
    }

    override fun createAdData(): Nothing? = null


    override fun createAdObject(): Any? {
        // Mediators outside both groups get the raw adView unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST -> getInterstitialObject()
            AdSdk.ADMOB, AdSdk.GAM -> getInterstitialMiddleObject()
            else -> adNetworkParams.adView
        }
    }

    private fun getInMobiFactory(): InterstitialAdData? {
        return AdapterManager.getInstance().getAdapterObject(
            AdSdk.INMOBI,
            AdFormat.INTERSTITIAL
        ) as? InterstitialAdData
    }

    private fun getInterstitialObject(): Any? {
        if (ClassChecker.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            // If no adapter data is registered, 0 is passed as the last findObject argument.
            return if (adNetworkParams.adView is InMobiInterstitial) adNetworkParams.adView
            else AdObjectFactory.findObject(
                AdCidType.INMOBI_INTERSTITIAL_OBJECT,
                InMobiInterstitial::class.java,
                adNetworkParams.adView,
                getInMobiFactory()?.maxObject?.md ?: 0
            )
        }
        return null
    }

    private fun getInterstitialMiddleObject(): Any? {
        // Both classes are checked first, so a missing InMobi SDK yields null rather than a class
        // loading error from the type check.
        if (ClassChecker.isClassAvailable("com.inmobi.ads.listeners.InterstitialAdEventListener") &&
            ClassChecker.isClassAvailable("com.inmobi.ads.InMobiInterstitial")
        ) {
            return if (adNetworkParams.adView is InMobiInterstitial) adNetworkParams.adView
            else getInMobiFactory()?.let {
                val listener = AdObjectFactory.findObject(
                    AdCidType.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                    InterstitialAdEventListener::class.java,
                    adNetworkParams.adView, it.googleObject.md
                )
                return AdObjectFactory.findObject(
                    AdCidType.INMOBI_INTERSTITIAL_OBJECT,
                    InMobiInterstitial::class.java,
                    listener,
                    it.maxObject.md
                )
            }
        }
        return null
    }
}
