/*
 * Builds a centred, fixed-size container around a MediumRectangle ad taken from a placement's ad
 * request. getContainedView builds it lazily through createMediumRectangle, which loads and
 * renders the ad, sizes its view and wraps it in a RelativeLayout. Failures leave containerLayout
 * null, so the next call tries again.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.MediumRectangle;
import com.calsavex.ads.exceptions.DioSdkException;

public class MediumRectangleAdContainer {

    public Context context;
    public AdUnit adUnit;
    public View adView;
    public String placementId;
    public Placement placement;
    public RelativeLayout containerLayout;

    public MediumRectangleAdContainer(Context context, Placement placement, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.placement = placement;
    }

    /**
     * A null unit returns silently and keeps any earlier adUnit; a unit that is not a
     * MediumRectangle throws; render or view failures are only logged, which can leave adView
     * null.
     */
    public final void loadAd(AdUnit adUnit) throws DioSdkException {
        if (adUnit == null) {
            return;
        }

        if (!(adUnit instanceof MediumRectangle)) {
            throw new DioSdkException("Cannot load ad, current ad unit is not a MediumRectangle");
        }

        this.adUnit = adUnit;

        try {
            if (!this.adUnit.hasBeenRendered()) {
                this.adUnit.render(this.context);
            }

            this.adView = ((MediumRectangle)this.adUnit).getView();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
        }
    }

    public void createMediumRectangle() {
        try {
            // Catches both lookup failures and the type exception thrown by loadAd, leaving
            // containerLayout null.
            loadAd(this.placement.getAdRequestById(this.placementId).getAdProvider().getAd());
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        if (this.adUnit == null || adView == null) {
            return;
        }


        // A zero width or height falls back to 300 or 250 before AdUnit.getPxToDp converts it,
        // e.g. a zero-sized unit gets getPxToDp(300) by getPxToDp(250).
        int adWidth = AdUnit.getPxToDp(adUnit.getWidth() != 0 ? adUnit.getWidth() : 300);
        int adHeight = AdUnit.getPxToDp(adUnit.getHeight() != 0 ? adUnit.getHeight() : 250);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(adParams);


        containerLayout =  new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(containerParams);
        // The view is detached from any earlier container first, since a View can have only one
        // parent.
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        containerLayout.addView(adView);
    }

    public View getContainedView() {
        // Returns null if building the container failed.
        if (containerLayout == null) {
            createMediumRectangle();
        }
        return containerLayout;
    }
}
