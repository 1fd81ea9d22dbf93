// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here): the
// integration partner's name and version.
package com.iab.omid.library.displayio.adsession;

public final class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        // Takes any name or version here; OM rejects empty ones.
        return new Partner(name, version);
    }
}
