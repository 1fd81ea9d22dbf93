// Stand-in for Google's legacy consent SDK (not served here): there is no consent server, so an
// update leaves the status as stored and the location unknown (counted as inside the EEA); the
// status the app sets is kept.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ConsentInformation {
    private static ConsentInformation instance;

    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once with the stored status and makes no request, while the real SDK asks the
        // consent server first.
        listener.onConsentInfoUpdated(consentStatus);
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Only the debug geography decides here, while the real SDK uses the location from its
        // last update.
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
