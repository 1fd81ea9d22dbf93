/*
 * Pins an interscroller ad whose container sits inside a scrolling parent. On each view-tree
 * scroll change it reads the parent's scrollY, works out the ad layout's top within the parent's
 * content, and then sets translations. Reveal ads keep the ad layout offset pixels below the
 * visible top while the header slides. Other ads only push the header down past that line.
 */
package com.calsavex.ads.listeners;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollWebViewListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ViewGroup container;
    public final int offset;
    public final InterscrollerAdInterface adInterface;

    public InterScrollWebViewListener(ViewGroup container, int offset, InterscrollerAdInterface adInterface) {
        this.container = container;
        this.offset = offset;
        this.adInterface = adInterface;
    }

    public final void invalidateHtmlChild(ViewGroup container) {
        if (adInterface instanceof HtmlAd) {
            try {
                ((ViewGroup) container.getChildAt(0)).invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollChanged() {

        ViewGroup parentContainer;
        ViewGroup adLayout;

        try {
            parentContainer = (ViewGroup) container.getParent();
            adLayout = container.findViewById(R.string.dioAdContainerLayout);
        } catch (Exception e) {
            Log.e("InterScrollListener", "Failed to get AD view.");
            return;
        }


        if (parentContainer == null || adLayout == null || adLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // This is how far the parent's content has scrolled, and comparing it with adTop shows how
        // far the ad layout sits above or below the visible top.
        int scrolledY = parentContainer.getScrollY();


        // Sum the offsets of the ad layout and its ancestors up to the container
        int adTop = (int) container.getY();
        View layoutView = adLayout;
        try {
            while (layoutView != container) {
                adTop = adTop + layoutView.getTop();
                layoutView = (ViewGroup) layoutView.getParent();
            }
        } catch (Exception ignore) {
        }

        if (adInterface.isReveal()) {

            // Example: with adTop 800, scrollY 600 and offset 50, the ad translation is -150 and
            // the header moves down 150; at scrollY 800 the ad shifts down 50 and the header rests
            // at 0.
            adLayout.setTranslationY(scrolledY - adTop + offset);
            adInterface.getHeaderLayout().setTranslationY(Math.max(adTop - scrolledY - offset, 0));

            invalidateHtmlChild(adLayout);

        } else {
            adInterface.getHeaderLayout().setTranslationY(Math.max(scrolledY - adTop + offset, 0));

        }

    }
}
