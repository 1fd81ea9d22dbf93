package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingHandlerFactory : AdAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        // No bidding data means no handler.
        if (adNetworkParams.bidding == null) {
            return null
        }

        val nimBidHandler2 = NimbusBidHandler2(adNetworkParams)
        // The adView is swapped for the bid handler before binding, so later handlers receive it.
        adNetworkParams.setAdView(nimBidHandler2)
        nimBidHandler2.bindAdView(WeakReference<InAppBidding>(adNetworkParams.bidding))
        // A VAST bid picks the with-bid handler; anything else falls to the no-bid handler.
        return if (nimBidHandler2.isVast()) {
            InAppBiddingWithBidHandler(adNetworkParams)
        } else {
            InAppBiddingNoBidHandler(adNetworkParams)
        }
    }

}
