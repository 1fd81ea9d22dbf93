// Stand-in for the Prebid Mobile SDK (not served here): one bid of an auction.
package org.prebid.mobile.rendering.bidding.data.bid;

public class Bid {
    public String getAdm() {
        // Both give null, unlike Prebid's bid read from the auction.
        return null;
    }

    public String getCrid() {
        return null;
    }
}
