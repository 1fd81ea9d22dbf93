/*
 * Binds one request's ad into a layout the caller provides. It looks up the request on the
 * placement, takes its provider's ad, renders it if needed and moves the ad's view into the
 * layout. getAdView builds a full-width host layout for that.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.AdUnit;

/**
 * Renders the ad of one request into a host layout.
 */
public class InfeedAdContainer {
    public final Context context;
    public final Placement placement;
    public final String requestId;

    public InfeedAdContainer(Context context, Placement placement, String requestId) {
        this.context = context;
        this.placement = placement;
        this.requestId = requestId;
    }

    /**
     * A full-width, wrap-content layout to host the ad.
     */
    public static RelativeLayout getAdView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Puts the request's rendered ad into the layout; nothing happens when there is no ad.
     */
    public void bindTo(RelativeLayout layout) {
        View adView;
        try {
            AdUnit ad = placement.getAdRequestById(requestId).getAdProvider().getAd();
            // A provider with no ad is logged at info level and leaves the layout untouched.
            if (ad == null) {
                Log.i("com.calsavex.ads", "no ad to bind for request " + requestId);
                return;
            }
            if (!ad.hasBeenRendered()) {
                ad.render(context);
            }
            adView = ad.getView();
        } catch (Exception e) {
            Log.e("com.calsavex.ads", "failed to bind ad: " + e);
            return;
        }
        // A view can have only one parent, so a view still attached elsewhere, such as an earlier
        // host, is detached first; otherwise addView would throw.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the host so that it holds only this ad, even when the host is reused.
        layout.removeAllViews();
        layout.addView(adView);
    }
}
