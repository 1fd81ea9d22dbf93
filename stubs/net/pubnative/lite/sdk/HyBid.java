// Stand-in for Verve's HyBid SDK (not served here): it serves no ads; initialization does
// nothing.
package net.pubnative.lite.sdk;

import android.app.Application;

public final class HyBid {
    private static final UserDataManager userDataManager = new UserDataManager();

    private HyBid() {
    }

    /**
     * Does nothing, where HyBid starts its SDK.
     */
    public static void initialize(String appToken, Application application) {
    }

    public static void setLocationUpdatesEnabled(boolean enabled) {
    }

    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }
}
