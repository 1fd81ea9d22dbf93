package p.haeg.adapter

class BidderInfo (val config: BidderConfig?,
                  val bidderUUID: String) : AdAdapterFactory {
    override fun loadBidder(adNetworkParams: AdNetworkParams): MediatedAd? {
        // This always returns null, so this factory never yields a mediated ad.
        return null
    }
}
