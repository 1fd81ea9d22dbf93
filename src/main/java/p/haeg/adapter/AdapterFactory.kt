package p.haeg.adapter

import java.lang.ref.WeakReference

/**
 * Produces a [MediatedAd] implementation, choosing between two wrappers based on a
 * [PrebidWinningBidTracker].
 */
class AdapterFactory {

    /**
     * Produces the appropriate [MediatedAd] for this request. As a side effect, sets the
     * [PrebidWinningBidTracker] as the params' `adData` and starts it on the ad view.
     *
     * @param adNetworkParams Parameters for the ad and its configuration.
     * @return [PrebidRewardedHandler] when [PrebidWinningBidTracker.isVast] holds,
     *         otherwise [PrebidBannerAdapter3].
     */
    fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): MediatedAd {
        val prebidWinningBidTracker = PrebidWinningBidTracker(adNetworkParams)
        // The tracker is set as the ad data before tracking starts.
        adNetworkParams.adData = prebidWinningBidTracker
        // A weak reference keeps the tracker from holding the ad view alive.
        prebidWinningBidTracker.loadData(WeakReference(adNetworkParams.adView))

        // The wrapper is chosen right after tracking starts, so only state set during
        // `loadData` can affect the choice.
        return if (prebidWinningBidTracker.isVast()) {
            PrebidRewardedHandler(adNetworkParams)
        } else {
            PrebidBannerAdapter3(adNetworkParams)
        }
    }
}
