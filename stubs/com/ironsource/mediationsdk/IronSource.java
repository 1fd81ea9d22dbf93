// Stand-in for the IronSource mediation SDK (not served here): it serves no ads; the lifecycle and
// consent calls do nothing, and no impression ever reaches a registered listener.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

public final class IronSource {
    private IronSource() {
    }

    public enum AD_UNIT {
        INTERSTITIAL, BANNER
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setConsent(boolean consent) {
    }

    /**
     * Listeners are dropped, so no impression callback ever fires, unlike the real SDK.
     */
    public static void addImpressionDataListener(ImpressionDataListener listener) {
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
    }
}
