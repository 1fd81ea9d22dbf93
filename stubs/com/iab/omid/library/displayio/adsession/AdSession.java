// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here): a session
// that measures nothing; it only keeps its started/finished state.
package com.iab.omid.library.displayio.adsession;

import android.view.View;

public class AdSession {
    public boolean started;
    public boolean finished;

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View adView) {
    }

    public void addFriendlyObstruction(View view) {
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
