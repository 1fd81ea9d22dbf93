// Stand-in for PubMatic's OpenWrap SDK (not served here): it serves no ads; the app info and GDPR
// settings are taken and not used.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class OpenWrapSDK {
    private OpenWrapSDK() {
    }

    /**
     * Settings are dropped here, unlike the real SDK, which applies them to its requests.
     */
    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
    }

    public static void setGDPREnabled(boolean enabled) {
    }

    public static void setGDPRConsent(String consent) {
    }
}
