package com.pubmatic.sdk.common.base;

import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;

import java.util.List;

/**
 * Partner instantiator contract used to create bidder and renderer objects for a partner.
 */
public interface POBPartnerInstantiator {

    /** Returns the {@link POBBidding} for the partner. */
    POBBidding getBidder();

    /** Returns a banner renderer for the given ad descriptor. */
    POBBannerRendering getBannerRenderer(POBAdDescriptor adDescriptor);

    /** Returns an interstitial renderer for the given ad descriptor. */
    POBInterstitialRendering getInterstitialRenderer(POBAdDescriptor adDescriptor);

    /** Returns a rewarded-ad renderer for the given ad descriptor. */
    POBRewardedAdRendering getRewardedAdRenderer(POBAdDescriptor adDescriptor);

    /** Returns a tracker handler for the given network handler and tracker list. */
    POBTrackerHandling getTrackerHandler(POBNetworkHandler networkHandling,
                                         List<String> trackingURLs);
}
