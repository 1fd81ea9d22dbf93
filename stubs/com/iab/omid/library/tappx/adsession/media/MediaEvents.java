// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession.media;

import com.iab.omid.library.tappx.adsession.AdSession;

/**
 * Every event is dropped here, while the real MediaEvents reports video progress to the session.
 */
public class MediaEvents {
    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents();
    }

    public void start(float duration, float volume) {
    }

    public void firstQuartile() {
    }

    public void midpoint() {
    }

    public void thirdQuartile() {
    }

    public void complete() {
    }

    public void skipped() {
    }

    public void adUserInteraction(InteractionType type) {
    }
}
