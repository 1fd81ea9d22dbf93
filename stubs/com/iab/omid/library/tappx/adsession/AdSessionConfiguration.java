// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession;

public class AdSessionConfiguration {
    /**
     * Ignores every argument, which the real configuration keeps for its session.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
