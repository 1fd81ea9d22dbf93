// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here): impression
// and loaded events of a session, reported nowhere.
package com.iab.omid.library.displayio.adsession;

public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    /**
     * OM throws here when the session has not started; this never does.
     */
    public void impressionOccurred() {
    }

    public void loaded() {
    }
}
