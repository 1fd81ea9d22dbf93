package p.haeg.adapter

import java.lang.ref.WeakReference

/**
 * Produces a [MediatedAd] implementation, choosing between two wrappers based on a
 * [PrebidWinningBidTracker].
 */
class AdapterFactory {

    /**
     * Produces the appropriate [MediatedAd] for this request. As a side effect, sets the
     * [PrebidWinningBidTracker] as the params' `eventsBridge` and starts it on the ad view.
     *
     * @param adNetworkParams Parameters for the ad and its configuration.
     * @return [PrebidRewardedHandler] when [PrebidWinningBidTracker.isWinningBid] holds,
     *         otherwise [PrebidBannerAdapter3].
     */
    fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): MediatedAd {
        val prebidWinningBidTracker = PrebidWinningBidTracker(adNetworkParams)
        // The tracker is set as the events bridge before tracking starts.
        adNetworkParams.eventsBridge = prebidWinningBidTracker
        // A weak reference keeps the tracker from holding the ad view alive.
        prebidWinningBidTracker.trackWinningBid(WeakReference(adNetworkParams.adView))

        // The wrapper is chosen right after tracking starts, so only state set during
        // `trackWinningBid` can affect the choice.
        return if (prebidWinningBidTracker.isWinningBid()) {
            PrebidRewardedHandler(adNetworkParams)
        } else {
            PrebidBannerAdapter3(adNetworkParams)
        }
    }
}
