// Stand-in for the Prebid Mobile SDK (not served here): the answer of an auction; it holds no winner.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.configuration.AdUnitConfiguration;

public class BidResponse {
    private final AdUnitConfiguration adUnitConfiguration = new AdUnitConfiguration();

    public Bid getWinningBid() {
        // Always null; Prebid returns the winner.
        return null;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }
}
