// Stand-in for the Prebid Mobile SDK (not served here): the banner view; it never loads an ad.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class BannerView extends FrameLayout {
    private final BidResponse bidResponse = new BidResponse();
    private BannerViewListener bannerViewListener;

    public BannerView(Context context) {
        super(context);
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBannerListener(BannerViewListener bannerViewListener) {
        // Only stored; Prebid's view calls it on load, failure, click and close.
        this.bannerViewListener = bannerViewListener;
    }
}
