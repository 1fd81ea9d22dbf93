// Stand-in for Amazon's ad SDK registration (not served here): it takes what the app registers
// (app key, slot groups, consent) and loads no ads.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public enum CMPFlavor {
        GOOGLE_CMP
    }

    public enum ConsentStatus {
        EXPLICIT_YES,
        EXPLICIT_NO
    }

    public static final class SlotGroup {
        public SlotGroup(String name) {
        }

        public void addSlot(DTBAdSize size) {
        }
    }

    /**
     * Ignores both arguments here; the Amazon SDK initializes itself with them.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void useGeoLocation(boolean use) {
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static void setCMPFlavor(CMPFlavor flavor) {
    }

    public static void addSlotGroup(SlotGroup group) {
    }

    public static void setConsentStatus(ConsentStatus status) {
    }
}
