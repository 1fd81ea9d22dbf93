/*
 * Reports one ad view's start, impression and stop, along with its friendly obstructions, to its
 * viewability session.
 */
package com.tappx.ads;

import android.view.View;

/**
 * Viewability tracking of one ad view through its session.
 */
public interface AdTracker {
    boolean isReady();

    void onStarted();

    void onImpressed();

    void onStopped();

    void addFriendlyObstruction(View view, ViewType purpose);
}
