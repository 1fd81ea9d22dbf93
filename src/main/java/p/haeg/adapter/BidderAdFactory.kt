package p.haeg.adapter

import java.lang.ref.WeakReference

class BidderAdFactory(private val bidderUUID: String) : AdAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        // Only bidding requests get a mediated ad. Others return null so a different factory can
        // handle them.
        if (adNetworkParams.bidding == null) return null

        val adObject = PrebidObjectProvider.getPrebidObject(adNetworkParams)
            ?: return null

        val adController = BidderAdController(adNetworkParams, bidderUUID)

        // The controller is registered as the ad data before it binds the ad object.
        adNetworkParams.adData = adController

        // Held weakly so the controller does not keep the prebid ad alive.
        adController.loadData(WeakReference(adObject))

        // The controller's VAST check chooses which adapter wraps these params.
        return if (adController.isVast()) {
            PrebidInterstitialAdapter3(adNetworkParams)
        } else {
            PrebidInterstitialAdNetwork(adNetworkParams)
        }
    }
}
