// Stand-in for the Prebid Mobile SDK (not served here): the primary ad server's event handler.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface RewardedEventHandler {
}
