// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here).
package com.iab.omid.library.displayio.adsession;

public final class AdSessionConfiguration {
    public final Owner impressionOwner;
    public final Owner videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        // isolateVerificationScripts is dropped here, while OM keeps it with the configuration.
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner);
    }
}
