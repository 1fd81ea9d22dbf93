/*
 * Looks up the Nimbus bid response for an ad in the in-app bidding object. The search narrows from
 * the params to their mediator data, then to its ad format and ad unit id. Each step returns null
 * on null input, and the lookup runs only when the Nimbus SDK class is present.
 */
package p.haeg.adapter

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object NimbusBiddingResponseHelper {

    /**
     * A null argument returns null instead of throwing.
     */
    fun getNimbusResponse(adNetworkParams: AdNetworkParams?): NimbusResponse? {
        return adNetworkParams?.let { getNimbusResponse(it.bidding, it.mediatorExtraData) }
    }

    fun getNimbusResponse(
        bidding: InAppBidding?,
        networkAd: MediatorExtraData?
    ): NimbusResponse? {
        return networkAd?.let { findNimbusResponse(bidding, it.adFormat, it.adUnitId) }
    }

    fun findNimbusResponse(
        bidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String?
    ): NimbusResponse? {
        return if (ClassChecker.isClassAvailable("com.adsbynimbus.request.NimbusResponse")) {
            // A null bidding object, or a result of another type, gives null through the safe call
            // and the safe cast.
            bidding?.getNimbusObject(adFormat, mediationAdUnitId) as? NimbusResponse
        } else {
            null
        }
    }
}
