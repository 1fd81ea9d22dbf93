/*
 * Carries a bidder's creator config and UUID, but its adapter factory method always returns null.
 */
package p.haeg.adapter

class BidderInfo (val config: InAppBiddingAdCreator?,
                  val bidderUUID: String) : AdAdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        return null
    }
}
