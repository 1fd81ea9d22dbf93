/*
 * Computes the visible share of a view as an integer percent. A task that reposts itself notifies
 * the listeners each time that percent differs from the last one.
 */
package io.display.sdk.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

/**
 * Measures, every interval, what percentage of a view is on screen and reports changes.
 */
public class ViewabilityMeasurer {

    public static abstract class OnViewabilityChangeListener {
        public void onViewabilityChange(int percent) {}
    }

    public final int interval;
    public boolean finished;
    /**
     * Starts at -1, a value measure never returns, so the first measurement is always reported,
     * even when it is 0.
     */
    public int viewability = -1;
    public ArrayList<OnViewabilityChangeListener> listeners = new ArrayList<>();

    public ViewabilityMeasurer(int interval) {
        this.interval = interval;
    }

    public void onViewabilityChange(OnViewabilityChangeListener listener) {
        listeners.add(listener);
    }

    public static int measure(View view) {
        Rect visible = new Rect();
        int area = view.getWidth() * view.getHeight();
        // A zero area returns 0 before any division; a view that is not shown, or has no part on
        // screen, also counts as 0.
        if (area == 0 || !view.isShown() || !view.getLocalVisibleRect(visible)) {
            return 0;
        }
        // Integer division rounds down: a 200x100 view with 200x50 visible gives 10000*100/20000 =
        // 50.
        return visible.width() * visible.height() * 100 / area;
    }

    /**
     * The task measures once and posts itself again after the interval until finished is set.
     */
    public Runnable createMeasureTask(final View view, final Handler handler) {
        return new Runnable() {
            @Override
            public void run() {
                if (finished) return;
                int percent = measure(view);
                if (percent != viewability) {
                    viewability = percent;
                    for (OnViewabilityChangeListener listener : listeners) {
                        listener.onViewabilityChange(percent);
                    }
                }
                // interval is in milliseconds, as postDelayed takes it; setting finished stops the
                // chain at its next run.
                handler.postDelayed(this, interval);
            }
        };
    }
}
