package p.haeg.adapter

import java.lang.ref.WeakReference

class BidderAdController(
    adnetworkParams: AdNetworkParams,
    private val bidderUUID: String
) : BidderAdViewBase(adnetworkParams) {

    /**
     * Any Exception from loading with the bidder UUID is swallowed and never reaches the caller.
     */
    override fun loadAdView(adView: WeakReference<Any?>) {
        try {
            loadAdView(adView, bidderUUID)
        } catch (e: Exception) {
            // failures while loading the bidder's ad view are ignored
        }
    }
}
