package p.haeg.adapter

import java.lang.ref.WeakReference

class BidderAdFactory(private val bidderUUID: String) : AdAdapterFactory {

    override fun create(adNetworkParams: AdNetworkParams): MediatedAd? {
        // Only bidding requests get a mediated ad. Others return null so a different factory can
        // handle them.
        if (adNetworkParams.bidding == null) return null

        val adObject = PrebidObjectProvider.getPrebidObject(adNetworkParams)
            ?: return null

        val adController = BidderAdController(adNetworkParams, bidderUUID)

        // The controller is registered as the ad view before it binds the ad object.
        adNetworkParams.setAdView(adController)

        // Held weakly so the controller does not keep the prebid ad alive.
        adController.bindAdObject(WeakReference(adObject))

        // The controller's interstitial check chooses which adapter wraps these params.
        return if (adController.isInterstitial()) {
            PrebidInterstitialAdapter3(adNetworkParams)
        } else {
            PrebidInterstitialAdNetwork(adNetworkParams)
        }
    }
}
