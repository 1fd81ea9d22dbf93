/*
 * Builds a Prebid banner adapter only when bidding data and a Prebid object both exist. It stores
 * a BidderAdController as the params' adData, loads it, then chooses the adapter class from
 * whether the loaded data is VAST, JSON or neither.
 */
package p.haeg.adapter

import java.lang.ref.WeakReference

class BidderAdapterFactory (val bidderUUID: String) : AdAdapterFactory {
     override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        if(adNetworkParams.bidding == null){
            return null;
        }

        val reflectionIdParams = PrebidObjectProvider.getPrebidObject(adNetworkParams) ?: return null

        var adView = BidderAdController(adNetworkParams, bidderUUID)
        adNetworkParams.adData = adView

        adView.loadData(WeakReference(reflectionIdParams))

        // Order matters: VAST data gets the Network2 adapter before JSON data is checked.
        return when {
            adView.isVast() -> PrebidBannerAdNetwork2(adNetworkParams)
            adView.isJson() -> PrebidBannerAdNetwork(adNetworkParams)
            else -> PrebidBannerAdapter(adNetworkParams)
        }
    }
}
