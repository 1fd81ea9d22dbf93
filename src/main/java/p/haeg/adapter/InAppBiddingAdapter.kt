/*
 * Builds the pair for an in-app bidding ad. It wraps the controller, extra data and bid in
 * AdNetworkParams, with a new event bus on a linked scope. It then pairs a PrebidNativeAdMapper
 * with a PrebidInAppBiddingAd that holds a BidderAdController.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class InAppBiddingAdapter : InAppBiddingAdCreator {
    override fun createBidAdapter(
        adController: Any?,
        biddingAd: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdType2,
        preBidParams: String?
    ): AdDataPair? {
        // A missing bid or missing prebid params yields null, so no adapter is built.
        if (biddingAd == null || preBidParams == null) return null
        val adNetworkParams = AdNetworkParams(
            adView = adController,
            mediatorExtraData = mediatorExtraData,
            eventBus = EventBus(DispatcherHolder.createLinkedScope()),
            bidding = biddingAd,
            eventsBridge = AdVerificationReporter()
        )
        return AdDataPair(
            PrebidNativeAdMapper(), PrebidInAppBiddingAd(
                biddingAd,
                BidderAdController(adNetworkParams, preBidParams),
                mediatorExtraData, nativeFormatClass
            ))
    }

}
