/*
 * A RelativeLayout that forwards each call to an AdOverlay built with this layout as its host. The
 * overlay therefore handles the child ad view, content registration, its timer, close visibility
 * and the back and close listener, while the layout keeps no state of its own.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class OverlayLayout extends RelativeLayout {

    private AdOverlay mAdOverlay = new AdOverlay(this);

    public OverlayLayout(Context context) {
        super(context);
    }

    public void addOverlayView(View child, LayoutParams params) {
        mAdOverlay.setAdView(child, params);
    }

    public void addContent(AdContentView adContentView) {
        mAdOverlay.registerViews(adContentView);
    }

    public void addPlugin(AdConfig2 adConfig2) {
        mAdOverlay.showAd(adConfig2);
    }

    public boolean isCloseVisible() {
        return mAdOverlay.isSkippable();
    }

    public void show() {
        mAdOverlay.pauseTimer();
    }

    public void hide() {
        mAdOverlay.resumeTimer();
    }

    public void setCloseEnabled(boolean enabled) {
    }

    public interface OverlayListener {
        boolean onBackPressed();

        void onClose();
    }

    /**
     * The listener is handed to AdOverlay.setListener2; this layout keeps no reference to it.
     */
    public void setListener(OverlayListener listener) {
        this.mAdOverlay.setListener2(listener);
    }

}
