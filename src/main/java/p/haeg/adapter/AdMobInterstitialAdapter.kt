/*
 * Supplies the ad object, handler and network params for an AdMob interstitial. When the mediator
 * is MAX or ADMOST, createAdObject looks for an InterstitialAd inside the ad view through
 * AdObjectFactory, using the md value of the AdMob interstitial config registered with
 * AdapterManager. For every other mediator it returns the ad view unchanged.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdMobInterstitialAdapter(val networkParams: AdNetworkParams)
    : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = networkParams

    override fun createMediatedAd(): AdMobInterstitialHandler =
        AdMobInterstitialHandler(networkParams)

    override fun createAdData(): Nothing? = null

    /**
     * Returns the raw ad view when the AdMob InterstitialAd class is not on the classpath, rather
     * than null.
     */
    fun createAdMobInterstitial(): Any? =
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            // A missing config, or one without an object config, passes 0 as the md value.
            AdObjectFactory.findObject(
                InneractiveValue.ADMOB_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                networkParams.adView,
                getAdMobConfig()?.objectConfig?.md ?: 0
            )
        } else {
            networkParams.adView
        }

    override fun createAdObject(): Any? = when (networkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX, AdSdk.ADMOST -> createAdMobInterstitial()
        else -> networkParams.adView
    }

    fun getAdMobConfig(): AdmobInterstitialConfig? =
        AdapterManager.getInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.INTERSTITIAL)
            as? AdmobInterstitialConfig
}
