/*
 * Resolves a GAM interstitial's ad object according to the mediator that runs it. Under MAX it
 * looks for a Google InterstitialAd, and under MESON for an AdManagerInterstitialAd. For any other
 * mediator it returns the ad view unchanged. Mediated events go through a NetworkAdHandler set up
 * for GAM interstitials, and no ad data is created.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialAdapter3(private val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadGamInterstitial()
            AdSdk.MESON -> loadAdManagerInterstitial()
            else -> adNetworkParams.adView
        }
    }

    override fun createMediatedAd(): MediatedAd {
        return NetworkAdHandler(adNetworkParams, AdSdk.GAM, AdFormat.INTERSTITIAL)
    }

    override fun createAdData(): Nothing? {
        return null
    }

    fun loadGamInterstitial(): Any? {
        if (!ClassChecker.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            // Without the Google interstitial class this falls back to the raw ad view, whereas
            // loadAdManagerInterstitial returns null in the same case.
            return adNetworkParams.adView
        }

        // The cast throws if the registered adapter is missing or is not a GamInterstitialConfig.
        val gamConfig =
            AdapterManager.getInstance()
                .getAdapterObject(AdSdk.GAM, AdFormat.INTERSTITIAL) as GamInterstitialConfig
        return AdObjectFactory.findObject(
            AdCidType.GAM_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adView,
            gamConfig.objectConfig.md
        )
    }

    fun loadAdManagerInterstitial(): Any? {
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            // Uses the findObject overload without an AdCidType, passing the fixed 3 where
            // loadGamInterstitial passes md from remote config.
            return AdObjectFactory.findObject(
                AdManagerInterstitialAd::class.java,
                adNetworkParams.adView,
                3
            )
        }

        return null
    }
}
