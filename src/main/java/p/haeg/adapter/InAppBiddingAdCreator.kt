/*
 * Only the mediator data and the format class are non-null. The controller, the bidding object and
 * the pre-bid params may each be null, and the result is nullable.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Builds the data pair of an in-app bidding native ad from its controller, bidding object and
 * bidder UUID; null when it cannot.
 */
interface InAppBiddingAdCreator {
    fun createBidAdapter(
        adController: Any?,
        biddingAd: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdType2,
        preBidParams: String?
    ): AdDataPair?
}
