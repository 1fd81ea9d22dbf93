/*
 * Supplies the ad object and mediated ad for a Bigo interstitial. The mediated ad is always a
 * BigoInterstitialAdNetwork built from the same params. For ADMOB, GAM, MAX and ADMOST mediators,
 * the ad object is the Bigo InterstitialAd found inside adView. For any other mediator, it is
 * adView itself. No ad data is supplied.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

class BigoInterstitialProvider(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {
    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createMediatedAd(): MediatedAd {
        return BigoInterstitialAdNetwork(getAdNetworkParams())
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST -> {
                createInterstitial()
            }
            else -> {
                getAdNetworkParams().adView
            }
        }
    }

    override fun createAdData() = null


    private fun createInterstitial(): Any? {
        // Returns null before touching AdapterManager when the Bigo class is not on the classpath.
        if (!ClassChecker.isClassAvailable("sg.bigo.ads.api.InterstitialAd")) {
            return null
        }

        // This is a plain as cast, so a missing or differently typed registered object throws
        // instead of giving null.
        val config = AdapterManager.getInstance().getAdapterObject(
            AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL
        ) as BigoInterstitialConfig

        val adView = getAdNetworkParams().adView

        return AdObjectFactory.findObject<InterstitialAd>(
            AdCidType.BIGO_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adView,
            config.obj.md
        )
    }
}
