/*
 * Delayed-visibility overlay button that forwards taps to a ClickListener.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * The overlay button of an ad's click action; clicks reach its listener.
 */
public class CountdownButton extends DelayedVisibilityView {
    private ClickListener listener;

    public CountdownButton(Context context) {
        super(context);
        setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set or replaced after construction,
            // and taps with none set do nothing.
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onClick();
    }
}
