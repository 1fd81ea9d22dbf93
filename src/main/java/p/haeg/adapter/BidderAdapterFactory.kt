package p.haeg.adapter

import java.lang.ref.WeakReference

/**
 * Builds a banner adapter only for bidding ads whose Prebid object can be found; returns null
 * otherwise, so callers must handle a missing adapter.
 */
class BidderAdapterFactory (val bidderUUID: String) : AdAdapterFactory {
     override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        if(adNetworkParams.bidding == null){
            return null;
        }

        val reflectionIdParams = PrebidObjectProvider.instance.getPrebidObject(adNetworkParams) ?: return null

        var adView = BidderAdController(adNetworkParams, bidderUUID)
        adNetworkParams.adView = adView

        // Held weakly so the controller does not keep the Prebid object alive after the ad is
        // gone.
        adView.setPrebidObjectRef(WeakReference(reflectionIdParams))

        // Order matters: a view flagged as both networks gets the Network2 adapter.
        return when {
            adView.isNetwork2 -> PrebidBannerAdNetwork2(adNetworkParams)
            adView.isNetwork1 -> PrebidBannerAdNetwork(adNetworkParams)
            else -> PrebidBannerAdapter(adNetworkParams)
        }
    }
}
