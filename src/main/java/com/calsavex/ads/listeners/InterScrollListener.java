/*
 * Keeps an interscroller ad pinned while its RecyclerView scrolls. On each scroll callback it
 * finds the item at adPosition, works out the top of the ad container layout relative to the
 * RecyclerView, and then sets translations. Reveal ads hold the ad layout offset pixels below the
 * top while the header slides down. Other ads only push the header down once the ad rises past
 * that line.
 */
package com.calsavex.ads.listeners;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.R;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;

public final class InterScrollListener extends RecyclerView.OnScrollListener {

    public InterscrollerAdInterface adInterface;
    public int offset;
    public int adPosition;

    public InterScrollListener(int adPosition, int offset, InterscrollerAdInterface adInterface) {
        this.adInterface = adInterface;
        this.offset = offset;
        this.adPosition = adPosition;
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
    public void onScrolled(RecyclerView v, int dx, int dy) {
        super.onScrolled(v, dx, dy);

        ViewGroup adView = null;

        try {
            adView = (ViewGroup) v.getLayoutManager().findViewByPosition(adPosition);
        } catch (Exception e) {
            Log.e("InterScrollListener", "Failed to get AD view.");
        }

        if (adView == null || adView.getVisibility() != View.VISIBLE) return;

        View adLayout = adView.findViewById(R.string.dioAdContainerLayout);

        if (adLayout == null) {
            Log.e("InterScrollListener", "Failed to get AD view.");
            return;
        }

        // Starts from the item's top within the RecyclerView, and the loop adds each nested top,
        // so the result is the ad layout's top in RecyclerView coordinates.
        int adVisibleHeight = adView.getTop();

        // Sum the offsets of the ad layout and its ancestors up to the item view
        try {
            View layoutView = (ViewGroup) adLayout;
            while (layoutView != adView) {
                adVisibleHeight = adVisibleHeight + layoutView.getTop();
                layoutView = (ViewGroup) layoutView.getParent();
            }
        } catch (Exception ignore) {
        }

        if (adInterface.isReveal()) {

            // Example: with top 300 and offset 50, the ad translation is -250 and the header moves
            // down 250; at top 20 the ad shifts down 30 and the header stays at 0.
            adLayout.setTranslationY(-adVisibleHeight + offset);
            adInterface.getHeaderLayout().setTranslationY(Math.max((adVisibleHeight) - offset, 0));

            invalidateHtmlChild((ViewGroup) adLayout);

        } else {
            // Example with offset 50: at top 300 the header stays at 0, and at top -100 it moves
            // down 150.
            adInterface.getHeaderLayout().setTranslationY(Math.max((-adVisibleHeight) + offset, 0));
        }
    }
}
