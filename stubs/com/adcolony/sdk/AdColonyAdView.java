// Stand-in for the AdColony SDK's banner view (not served here): it never shows an ad and names
// no zone.
package com.adcolony.sdk;

public class AdColonyAdView {
    /**
     * Null here; the SDK's view gives its zone id.
     */
    public String getZoneId() {
        return null;
    }
}
