// Stand-in for the BidMachine SDK (not served here): the outcome of an auction.
package io.bidmachine.models;

import io.bidmachine.CreativeFormat;

public interface AuctionResult {
    String getCreativeId();

    CreativeFormat getCreativeFormat();
}
