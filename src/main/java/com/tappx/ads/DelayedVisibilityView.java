/*
 * Visibility is recomputed from the visible flag, the two delays and the last playback time
 * whenever any of them changes.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * An overlay control that appears once playback reaches its show delay and disappears at its hide
 * delay; both are milliseconds of playback, 0 meaning none.
 */
public class DelayedVisibilityView extends ImageView {
    /**
     * False until setVisible(true), so the control stays hidden however far playback gets.
     */
    private boolean visible;
    private long showDelay;
    private long hideDelay;
    /**
     * Last time passed to updateTime; the setters re-evaluate against it, so a change applies at
     * once.
     */
    private long time;

    public DelayedVisibilityView(Context context) {
        super(context);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateVisibility(time);
    }

    public void setShowDelayInMillis(long showDelay) {
        this.showDelay = showDelay;
        updateVisibility(time);
    }

    public void setHideDelay(long hideDelay) {
        this.hideDelay = hideDelay;
        updateVisibility(time);
    }

    /**
     * Shows the control now instead of waiting for its delay.
     */
    public void cancelShowDelay() {
        showDelay = 0;
        updateVisibility(time);
    }

    /**
     * Does not recompute visibility; the current state holds until the next update.
     */
    public void resetTimers() {
        showDelay = 0;
        hideDelay = 0;
        time = 0;
    }

    /**
     * Returns true when the control appeared or disappeared.
     */
    public boolean updateTime(long time) {
        this.time = time;
        return updateVisibility(time);
    }

    public boolean updateVisibility(long time) {
        // Example with showDelay 5000 and hideDelay 15000: hidden at 4999, shown from 5000, hidden
        // again from 15000. A hideDelay of 0 or less never hides the control.
        boolean shown = visible && time >= showDelay && (hideDelay <= 0 || time < hideDelay);
        int visibility = shown ? VISIBLE : GONE;
        // Compared before setting, so the return value reports a real change.
        boolean changed = getVisibility() != visibility;
        setVisibility(visibility);
        return changed;
    }

    /**
     * Malformed colours are ignored.
     */
    public void setHexColor(String hexColor) {
        try {
            setColor(Color.parseColor(hexColor));
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void setColor(int color) {
        // SRC_IN replaces the colour of the image's visible pixels while keeping their shape.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
