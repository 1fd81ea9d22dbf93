/*
 * Measures one ad view through an OMID ad session, created lazily on the first onStarted and
 * driven by lifecycle calls. Every lifecycle call goes through transitionTo. It accepts only
 * INITIALIZED to STARTED or STARTED_VIDEO, then IMPRESSED, then STOPPED, and it drops any event
 * that arrives out of order or while OMID is inactive. Friendly obstructions added before the
 * session exists are queued and handed over once startSession has registered the ad view.
 * Subclasses supply the concrete session through createSession.
 */
package com.tappx.ads;

import android.util.Pair;
import android.view.View;

import com.iab.omid.library.tappx.Omid;
import com.iab.omid.library.tappx.adsession.AdEvents;
import com.iab.omid.library.tappx.adsession.AdSession;
import com.iab.omid.library.tappx.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.tappx.adsession.media.Position;
import com.iab.omid.library.tappx.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.List;

/***
 * OMID measurements
 */
public abstract class AdSessionTracker implements AdTracker {

    /**
     * STOPPED is terminal, because no case in transitionTo accepts it as a starting state. STOPPED
     * may follow any started or impressed state.
     */
    public enum SessionState {
        INITIALIZED,
        STARTED,
        STARTED_VIDEO,
        IMPRESSED,
        STOPPED
    }

    protected final AdContext adContext;

    private final View adView;

    /**
     * Pairs of view and ViewType waiting for a session; flushObstructions empties the list, so
     * entries stay only while no session exists.
     */
    private final List obstructions = new ArrayList();

    /**
     * Set before createSession is called; once it is true, onStarted never builds a second
     * session.
     */
    protected boolean sessionCreated = false;

    protected boolean ready;

    private AdSession session;

    /**
     * Never reset, so a tracker sends at most one impressionOccurred.
     */
    private boolean impressed;

    private SessionState state = SessionState.INITIALIZED;

    /**
     * Null until startSession runs; transitionTo uses it, so startSession must run before any
     * transition is accepted.
     */
    protected AdEvents events;

    public AdSessionTracker(AdContext adContext, View adView) {
        this.adContext = adContext;
        this.adView = adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void onImpressed() {
        transitionTo(SessionState.IMPRESSED);
    }

    @Override
    public void onStopped() {
        transitionTo(SessionState.STOPPED);
    }

    @Override
    public void onStarted() {
        // The session must exist before STARTED, because that transition calls session.start() and
        // events.loaded().
        if (!sessionCreated) {
            startSession();
        }
        transitionTo(SessionState.STARTED);
    }

    @Override
    public void addFriendlyObstruction(View view, ViewType purpose) {
        obstructions.add(new Pair(view, purpose));
        if (sessionCreated) {
            flushObstructions();
        }
    }

    /**
     * Linear scan of the varargs; with no arguments it returns false, while isNotInState returns
     * true.
     */
    public final boolean isInState(SessionState... allowedStates) {
        for (SessionState state : allowedStates) {
            if (state == this.state) {
                return true;
            }
        }

        return false;
    }

    public final boolean isNotInState(SessionState... disallowedStates) {
        for (SessionState state : disallowedStates) {
            if (state == this.state) {
                return false;
            }
        }

        return true;
    }

    public final FriendlyObstructionPurpose toObstructionPurpose(ViewType type) {
        switch (type) {
            case CLOSE_BUTTON:
                return FriendlyObstructionPurpose.CLOSE_AD;

            case VIDEO_CONTROLS:
                return FriendlyObstructionPurpose.VIDEO_CONTROLS;

            case NOT_VISIBLE:
                return FriendlyObstructionPurpose.NOT_VISIBLE;

            default:
                return FriendlyObstructionPurpose.OTHER;
        }
    }

    /***
     * Changes state with validation of event order; transitions that are out of order are ignored.
     * {@link SessionState#STARTED_VIDEO} differs from {@link SessionState#STARTED} by reporting VAST properties on load.
     *
     * @param nextState state to transition state to
     */
    public void transitionTo(SessionState nextState) {
        // While OMID is inactive nothing happens and the state stays put, so the same event can
        // still succeed on a later call.
        if (!Omid.isActive()) {
            return;
        }

        switch (nextState) {
            case STARTED:
                // Only the first start counts; for example, STARTED arriving after STARTED_VIDEO
                // returns without touching the session.
                if (isInState(SessionState.INITIALIZED)) {
                    session.start();
                    events.loaded();
                    setReady(true);
                } else {
                    return;
                }

                break;

            case STARTED_VIDEO:
                if (isInState(SessionState.INITIALIZED)) {
                    session.start();

                    VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE);
                    events.loaded(vastProperties);

                    setReady(true);
                } else {
                    return;
                }

                break;

            case IMPRESSED:
                if (impressed) { // the impression is reported only once
                    return;
                } else if (isInState(SessionState.STARTED, SessionState.STARTED_VIDEO)) {
                    events.impressionOccurred();
                    impressed = true;
                } else {
                    return;
                }

                break;

            case STOPPED:
                // Finishes the session once from any started or impressed state; a stop before any
                // start, or a second stop, is ignored.
                if (isNotInState(SessionState.INITIALIZED, SessionState.STOPPED)) {
                    session.finish();
                    setReady(false);
                } else {
                    return;
                }

                break;
        }

        this.state = nextState;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public abstract AdSession createSession();

    public void startSession() {
        sessionCreated = true;

        // Order matters: AdEvents is built from the new session, the ad view is registered, and
        // only then are queued obstructions added to the session.
        session = createSession();
        events = AdEvents.createAdEvents(session);

        session.registerAdView(adView);

        flushObstructions();
    }

    public final void flushObstructions() {
        for (Object obstruction : obstructions) {
            Pair pair = (Pair) obstruction;

            // Requires a non-null session. Each pair is passed with its ViewType mapped by
            // toObstructionPurpose and a single-space reason string.
            session.addFriendlyObstruction(((View) pair.first), toObstructionPurpose((ViewType) pair.second), " ");
        }

        // Cleared after the loop so each queued obstruction reaches the session once.
        obstructions.clear();
    }

}
