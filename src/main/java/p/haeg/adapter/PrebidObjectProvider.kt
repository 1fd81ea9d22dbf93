/*
 * Looks up a prebid object from in-app bidding, using the ad format and ad unit id of the mediator
 * data, and yields null whenever the params, bidding or mediator data are missing.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object PrebidObjectProvider {
    fun getPrebidObject(params: AdNetworkParams?): Any? {
        return params?.run {
            fetchPrebidObject(bidding, mediatorExtraData)
        }
    }

    fun fetchPrebidObject(bidding: InAppBidding?, mediatorData: MediatorExtraData?): Any? {
        return if (bidding != null && mediatorData != null) {
            bidding.getPrebidObject(mediatorData.adFormat, mediatorData.adUnitId)
        } else {
            null
        }
    }
}
