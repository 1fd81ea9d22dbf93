/*
 * Pulls the winning bid from a Prebid banner, interstitial or rewarded unit. It passes the bid's
 * markup to parseResponse and its creative id to setResponseData.
 */
package p.haeg.adapter

import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit

class PrebidWinningBidTracker(adNetworkParams: AdNetworkParams) : BidResponseHandler(adNetworkParams) {
    override fun loadData(adView: WeakReference<Any>) {
        try {
            // Works only while the data type is still UNKNOWN and the view is alive. Any exception
            // ends the attempt silently.
            if (getDataType() == AdDataType.UNKNOWN && adView.get() != null) {
                // Other view types yield null, so nothing is parsed or set.
                val winningBid = when (val view = adView.get()) {
                    is BannerView -> view.bidResponse.winningBid
                    is InterstitialAdUnit -> view.bidResponse.winningBid
                    is RewardedAdUnit -> view.bidResponse.winningBid
                    else -> null
                }
                winningBid?.let {
                    parseResponse(it.adm)
                    setResponseData(it.crid)
                }
            }
        } catch (_: Exception) {
        }
    }
}
