// Stand-in for Amazon's ad SDK registration (not served here): it keeps what the app registers
// (app key, slot groups, consent) and loads no ads.
package com.amazon.device.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AdRegistration {
    private static AdRegistration instance;
    private static final List<SlotGroup> slotGroups = new ArrayList<>();
    private static ConsentStatus consentStatus;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public enum CMPFlavor {
        GOOGLE_CMP
    }

    public enum ConsentStatus {
        EXPLICIT_YES,
        EXPLICIT_NO
    }

    public static final class SlotGroup {
        private final String name;
        private final List<DTBAdSize> slots = new ArrayList<>();

        public SlotGroup(String name) {
            this.name = name;
        }

        public void addSlot(DTBAdSize size) {
            slots.add(size);
        }
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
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

    public static synchronized void addSlotGroup(SlotGroup group) {
        slotGroups.add(group);
    }

    public static synchronized void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
