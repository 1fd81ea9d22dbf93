// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession;

import java.util.List;

public class AdSessionContext {
    /**
     * Drops every argument, which the real context passes on to the session.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs, List<VerificationScriptResource> resources,
            String contentUrl, String customReferenceData) {
        return new AdSessionContext();
    }
}
