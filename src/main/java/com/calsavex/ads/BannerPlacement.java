/*
 * Turns one request of a banner placement into a view, rendering the ad only the first time the
 * view is asked for.
 */
package com.calsavex.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.calsavex.ads.ads.AdUnit;

public class BannerPlacement extends Placement {
    public BannerPlacement(String id) {
        super(id);
    }

    /**
     * The rendered view of the request's ad, or null when it could not be built.
     */
    public View getBanner(Context context, String requestId) {
        try {
            AdUnit ad = getAdRequestById(requestId).getAdProvider().getAd();
            // Render once; later calls reuse the view the ad already built. Any exception, an
            // unknown request id included, ends in the null result.
            if (!ad.hasBeenRendered()) {
                ad.render(context);
            }
            return ad.getView();
        } catch (Exception e) {
            Log.e("com.calsavex.ads", "banner failed: " + e);
            return null;
        }
    }
}
