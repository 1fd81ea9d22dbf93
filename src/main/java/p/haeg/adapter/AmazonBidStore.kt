/*
 * Looks up an Amazon DTB bid for a mediated ad unit. getAmazonDTBBid unwraps AdNetworkParams into
 * loadBid, which passes the unit's format and id to getResponseForUnit; a null input at either
 * step gives null.
 */
package p.haeg.adapter

import com.amazon.device.ads.DTBAdResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object AmazonBidStore {

    internal fun loadBid(bidding: InAppBidding?, mediatorExtraData: MediatorExtraData?): DTBAdResponse? {
        return mediatorExtraData?.let { getResponseForUnit(bidding, it.adFormat, it.adUnitId) }
    }

    internal fun getAmazonDTBBid(adNetworkParams: AdNetworkParams?): DTBAdResponse? {
        return adNetworkParams?.let { loadBid(it.bidding, it.mediatorExtraData) }
    }

    private fun getResponseForUnit(bidding: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String?): DTBAdResponse? {
        var response: DTBAdResponse? = null
        // The type test on DTBAdResponse is reached only when that class can be loaded; otherwise
        // the result stays null.
        if (ClassChecker.isClassAvailable("com.amazon.device.ads.DTBAdResponse")) {
            val amazonObject = bidding?.getAmazonObject(adFormat, mediationAdUnitId)
            // Any other object, including a null from the bidding lookup, gives null.
            response = if (amazonObject is DTBAdResponse) {
                amazonObject
            } else null
        }
        return response
    }

}
