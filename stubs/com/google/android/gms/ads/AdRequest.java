// Stand-in for Google Mobile Ads (legacy API), which is not served: ads never fill; only what the
// tappx SDK calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
