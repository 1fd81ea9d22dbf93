// Stand-in for the Mintegral (MBridge) ads SDK (not served): it keeps the consent status it is given.
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    private int consentStatus = -1;

    /**
     * Only stores the status and ignores the context; the real SDK applies the consent.
     */
    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }
}
