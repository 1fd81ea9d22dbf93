package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class InAppBiddingAdapter : InAppBiddingAdCreator {
    override fun createBidAdapter(
        adController: Any?,
        biddingAd: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdHtmlType,
        preBidParams: String?
    ): AdDataPair? {
        // Without both a bidding ad and prebid params no adapter can be built; null means none.
        if (biddingAd == null || preBidParams == null) return null
        val adNetworkParams = AdNetworkParams(
            adView = adController,
            mediatorData = mediatorExtraData,
            eventBus = EventBus(AppScope.createLinkedScope()),
            inAppBidding = biddingAd,
            networkAd = AdHandler()
        )
        return AdDataPair(
            PrebidNativeAdMapper(), PrebidInAppBiddingAd(
                biddingAd,
                BidderAdController(adNetworkParams, preBidParams),
                mediatorExtraData, nativeFormatClass
            ))
    }

}
