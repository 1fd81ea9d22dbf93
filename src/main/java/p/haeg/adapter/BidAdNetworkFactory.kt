package p.haeg.adapter

import java.lang.ref.WeakReference

class BidAdNetworkFactory(private val bidderUUID: String) : AdAdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        // Only bidding requests get an adapter; without bidding data the caller receives null.
        if (adNetworkParams.bidding == null) return null

        val prebidObj = PrebidObjectProvider.getPrebidObject(adNetworkParams)
            ?: return null

        // The controller is registered as the ad data before the prebid reference is attached, and
        // the returned rewarded adapter is built from the same params.
        val mediatedAd = BidderAdController(adNetworkParams, bidderUUID)

        adNetworkParams.adData = mediatedAd
        // Held weakly so this controller does not keep the prebid object alive after its owner
        // releases it.
        mediatedAd.loadData(WeakReference(prebidObj))

        return PrebidRewardedVastAdapter2(adNetworkParams)
    }
}
