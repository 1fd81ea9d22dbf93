package p.haeg.adapter

import java.lang.ref.WeakReference

class InterstitialAdapterFactory2 {
    fun createAdapter(adNetworkParams: AdNetworkParams) : MediatedAd {
        // The original ad view is kept weakly inside the payload, then replaced by the payload in
        // the params.
        val adView = VungleAdPayload(com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL).apply {
            setAdViewRef(WeakReference(adNetworkParams.adView))
        }
        adNetworkParams.adView = adView

        // The video flag picks a Vungle video adapter; anything else is treated as static.
        return if (adView.isVideo) {
            VungleInterstitialAdNetwork(adNetworkParams)
        } else {
            StaticInterstitialAdapter(adNetworkParams)
        }
    }
}
