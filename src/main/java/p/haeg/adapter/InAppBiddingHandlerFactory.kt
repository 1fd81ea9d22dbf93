/*
 * Builds the in-app bidding adapter, or null when the params carry no bidding object. A
 * NimbusBidHandler2 is set on the params and bound to the bidding object before isVast is asked.
 * Its answer picks the with-bid-handler or the no-bid-handler adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingHandlerFactory : AdAdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        if (adNetworkParams.bidding == null) {
            return null
        }

        val bidHandler = NimbusBidHandler2(adNetworkParams)
        adNetworkParams.setAdView(bidHandler)
        bidHandler.bindAdView(WeakReference<InAppBidding>(adNetworkParams.bidding))
        return if (bidHandler.isVast()) {
            InAppBiddingWithBidHandler(adNetworkParams)
        } else {
            InAppBiddingNoBidHandler(adNetworkParams)
        }
    }

}
