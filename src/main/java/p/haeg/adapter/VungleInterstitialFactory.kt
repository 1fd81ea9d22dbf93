/*
 * Picks the handler for a Vungle interstitial by reading its payload once, up front, and branching
 * on whether it is a video.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Holds no state; each call builds a new payload and a new handler.
 */
class VungleInterstitialFactory {
    /**
     * Both possible handlers receive params whose adData is already this payload.
     */
    fun createAdapter(adNetworkParams: AdNetworkParams) : MediatedAd {
        // The payload reads the ad view, held weakly, and is then set as the params' ad data.
        val payload = VungleAdPayload(com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL).apply {
            loadData(WeakReference(adNetworkParams.adView))
        }
        adNetworkParams.adData = payload

        // The video flag picks a Vungle video adapter; anything else is treated as static.
        return if (payload.isVideo()) {
            VungleInterstitialAdNetwork(adNetworkParams)
        } else {
            NetworkAdHandler(adNetworkParams, AdSdk.VUNGLE, com.appharbr.sdk.engine.adformat.AdFormat.INTERSTITIAL)
        }
    }
}
