/*
 * Turns web view lifecycle and visibility events into an impression state machine and tells a
 * listener about each transition it accepts. The constructor registers the tracker as the web
 * view's event listener, and destroy removes it. Events update the started and visible flags and
 * then call transitionTo. A guard in transitionTo rejects out-of-order steps, so the listener is
 * told that tracking started before it is told about an impression.
 */
package com.tappx.ads;

import android.view.View;

public class ImpressionTracker extends AdPlayerTracker implements AdWebView.WebviewEventsListener, AdTracker {

    public ImpressionState state = ImpressionState.INITIALIZED;

    public AdWebView webView;

    public ImpressionTrackerListener listener;

    public boolean impressionOnStart = true;

    public boolean enabled = true;

    public boolean started = false;

    public boolean visible = false;

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        // When this event arrives before onResume, it only records visibility, because the
        // IMPRESSED guard needs the STARTED state.
        visible = visibility == View.VISIBLE;
        if (impressionOnStart) {
            transitionTo(ImpressionState.IMPRESSED);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Re-enters STARTED only after onResume has set started, and the guard still requires
        // INITIALIZED.
        if (started) {
            transitionTo(ImpressionState.STARTED);
        }
    }

    @Override
    public void onDetached() {
        transitionTo(ImpressionState.STOPPED);
    }

    @Override
    public void onRender(View view, ViewType viewType) {
        listener.onRender(view, viewType);
    }

    @Override
    public void onResume() {
        // started must be set before the transition because the STARTED guard checks it. IMPRESSED
        // can then follow at once if the view is already visible.
        started = true;
        transitionTo(ImpressionState.STARTED);
        if (impressionOnStart) {
            transitionTo(ImpressionState.IMPRESSED);
        }
    }

    /**
     * Each target has a guard: STARTED needs INITIALIZED and started, IMPRESSED needs STARTED and
     * visible, and STOPPED needs STARTED or IMPRESSED. If the guard fails, the method returns with
     * the state unchanged. Example: visible turns true while INITIALIZED, so IMPRESSED is refused;
     * onResume then moves to STARTED, IMPRESSED passes and onImpression fires. A call to go to
     * INITIALIZED is stored without any callback.
     */
    public void transitionTo(ImpressionState newState) {
        switch (newState) {
            case STARTED:
                if (!isState(ImpressionState.INITIALIZED) || !started) {
                    return;
                }
                startTracking();
                break;
            case IMPRESSED:
                if (!isState(ImpressionState.STARTED) || !visible) {
                    return;
                }
                recordImpression();
                break;
            case STOPPED:
                // Pausing only makes sense after tracking has begun, so INITIALIZED and STOPPED
                // are left alone and pauseTracking is not repeated.
                if (!isNotIn(new ImpressionState[] {ImpressionState.INITIALIZED, ImpressionState.STOPPED})) {
                    return;
                }
                pauseTracking();
                break;
            default:
                break;
        }
        state = newState;
    }

    public final boolean isState(ImpressionState state) {
        return state == this.state;
    }

    /**
     * Returns true when the current state matches none of the given states; an empty argument list
     * gives true.
     */
    public final boolean isNotIn(ImpressionState... states) {
        for (ImpressionState state : states) {
            if (state == this.state) {
                return false;
            }
        }
        return true;
    }

    public void startTracking() {
        listener.onTrackingStarted();
    }

    public void pauseTracking() {
        listener.onTrackingStopped();
    }

    public void recordImpression() {
        listener.onImpression();
    }

    public static enum ImpressionState {
        INITIALIZED,
        STARTED,
        STOPPED,
        IMPRESSED;

        public static ImpressionState[] allStates() {
            return new ImpressionState[] {INITIALIZED, STARTED, STOPPED, IMPRESSED};
        }
    }

    public ImpressionTracker(AdWebView webView, ImpressionTrackerListener impressionTrackerListener) {
        this.webView = webView;
        webView.setWebviewEventsListener(this);
        listener = impressionTrackerListener;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run a second time after webView has been cleared.
        if (webView != null) {
            webView.setWebviewEventsListener(null);
        }
        webView = null;
    }

    @Override
    public boolean isTrackable() {
        // Reports only the enabled flag, whatever the current state is.
        return enabled;
    }
}
