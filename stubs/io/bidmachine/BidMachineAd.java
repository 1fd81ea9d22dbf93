// Stand-in for the BidMachine SDK (not served here): the base of its ads; nothing ever loads one.
package io.bidmachine;

import io.bidmachine.models.AuctionResult;

public abstract class BidMachineAd<SelfType, AdRequestType, AdObjectType, AdObjectParamsType, UnifiedAdRequestParamsType, ListenerType> {
    public AuctionResult getAuctionResult() {
        // Always null here; in BidMachine a loaded ad returns its auction result.
        return null;
    }
}
