// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here): who reports
// an ad event.
package com.iab.omid.library.displayio.adsession;

public enum Owner {
    /**
     * Only NATIVE here; OM also has JAVASCRIPT and NONE.
     */
    NATIVE
}
