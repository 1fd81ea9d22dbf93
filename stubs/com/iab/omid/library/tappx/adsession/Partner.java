// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession;

public class Partner {
    /**
     * Name and version are ignored, though the real Partner keeps them.
     */
    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}
