/*
 * Supplies the InMobi interstitial object behind a rewarded ad, choosing how to find it from the
 * mediator SDK named in the network params. Under MESON, MAX or ADMOST it searches the ad view
 * directly for the interstitial. Under ADMOB or GAM it first finds an InterstitialAdEventListener
 * in the ad view, then the interstitial inside that listener. Any other mediator gets the ad view
 * itself. Search depths come from the rewarded config registered for INMOBI, and the
 * InMobiAdLoader built by createMediatedAd shares the same params.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiRewardedWrapper(
    private val networkParams: AdNetworkParams
) : AdObjectHolder() {

    val params: AdNetworkParams
        get() = networkParams

    override fun getAdNetworkParams(): AdNetworkParams = networkParams

    override fun createAdData(): Nothing? = null

    override fun createAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST -> createInMobiInterstitial()
            AdSdk.ADMOB, AdSdk.GAM -> createInterstitialWithListener()
            else -> params.adView
        }
    }

    override fun createMediatedAd(): InMobiAdLoader = InMobiAdLoader(params)

    private fun getInMobiRewardedAd(): InMobiRewardedConfig? {
        val adapter = AdapterManager.getInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.REWARDED)
        return adapter as? InMobiRewardedConfig
    }

    private fun createInMobiInterstitial(): Any? {
        if (!ClassChecker.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) return null
        // An ad view that already is an InMobiInterstitial is returned as it is, skipping the
        // reflective search.
        if (params.adView is InMobiInterstitial) return params.adView
        val adConfig = getInMobiRewardedAd()
        return AdObjectFactory.findObject(
            AdCidType.INMOBI_REWARDED_OBJECT,
            InMobiInterstitial::class.java,
            params.adView,
            adConfig?.maxObject?.md ?: 0
        )
    }

    private fun createInterstitialWithListener(): Any? {
        val eventListenerClass = "com.inmobi.ads.listeners.InterstitialAdEventListener"
        val interstitialClass = "com.inmobi.ads.InMobiInterstitial"

        if (!ClassChecker.isClassAvailable(eventListenerClass) ||
            !ClassChecker.isClassAvailable(interstitialClass)
        ) return null
        if (params.adView is InMobiInterstitial) return params.adView

        // Unlike the direct path, this one returns null when no rewarded config is registered. The
        // listener found first becomes the root for finding the interstitial, with each step using
        // its own depth.
        return getInMobiRewardedAd()?.let { adConfig ->
            val listener = AdObjectFactory.findObject(
                AdCidType.INMOBI_REWARDED_MIDDLE_OBJECT,
                InterstitialAdEventListener::class.java,
                params.adView,
                adConfig.googleObject.md
            )
            AdObjectFactory.findObject(
                AdCidType.INMOBI_INTERSTITIAL_OBJECT,
                InMobiInterstitial::class.java,
                listener,
                adConfig.maxObject.md
            )
        }
    }
}
