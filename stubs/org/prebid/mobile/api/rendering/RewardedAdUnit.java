// Stand-in for the Prebid Mobile SDK (not served here): a full-screen ad unit; it never loads an ad.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class RewardedAdUnit {
    private final BidResponse bidResponse = new BidResponse();

    public BidResponse getBidResponse() {
        return bidResponse;
    }
}
