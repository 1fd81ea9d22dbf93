/*
 * Turns touch events into clicks: every ACTION_UP calls the listener, with no check of movement or
 * duration, and without a listener the click is only logged.
 */
package com.tappx.ads;

import android.view.MotionEvent;

public class ClickDetector {

    public interface ClickListener {
        void onClick();
    }

    public ClickListener listener;

    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onClick();
            } else {
                DebugLog.log("No listener, click ignored");
            }
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

}
