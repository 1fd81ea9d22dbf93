package p.haeg.adapter

import java.lang.ref.WeakReference

class BidderAdController(
    adnetworkParams: AdNetworkParams,
    private val bidderUUID: String
) : BidResponseHandler(adnetworkParams) {

    /**
     * Any Exception from loading with the bidder UUID is swallowed and never reaches the caller.
     */
    override fun loadData(adView: WeakReference<Any>) {
        try {
            extractFromAdView(adView, bidderUUID)
        } catch (e: Exception) {
            // failures while loading the bidder's ad view are ignored
        }
    }
}
