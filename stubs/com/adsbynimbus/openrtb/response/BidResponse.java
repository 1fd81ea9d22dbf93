// Stand-in for the Nimbus SDK (not served here): the winning bid of an auction.
package com.adsbynimbus.openrtb.response;

public class BidResponse {
    public String auction_id;
    public String crid;
    public String type;
    public String markup;
}
