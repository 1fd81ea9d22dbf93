/*
 * A single shared instance, created on the first getInstance call, holds the activation flag, an
 * Open Measurement partner with a fixed name and version, and the script text. It also sends
 * loaded and impression events for an ad session.
 */
package io.display.sdk.ads.components;

import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.Partner;

/**
 * Open Measurement state: whether it is active, the partner and the script put into HTML ads.
 */
public class OmController {
    private static OmController instance;

    public boolean activated;
    public Partner partner = Partner.createPartner("Displayio", "1.0");
    public String omidScript = "";

    public static OmController getInstance() {
        if (instance == null) {
            instance = new OmController();
        }
        return instance;
    }

    public void impressionOccurred(AdSession session) {
        // A null session sends no event and raises no error.
        if (session != null) {
            AdEvents.createAdEvents(session).impressionOccurred();
        }
    }

    public void loaded(AdSession session) {
        if (session != null) {
            AdEvents.createAdEvents(session).loaded();
        }
    }
}
