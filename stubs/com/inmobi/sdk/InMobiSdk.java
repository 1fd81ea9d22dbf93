// Stand-in for the InMobi ads SDK (not served): the GDPR keys the app fills, and a consent update
// that only keeps the last object.
package com.inmobi.sdk;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr";
    public static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";

    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    /**
     * A fixed value here; the real SDK reports its own version.
     */
    public static String getVersion() {
        return "0.0.0";
    }
}
