// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession;

import java.net.URL;

/**
 * Both factories ignore their arguments, which the real resource keeps for verification.
 */
public class VerificationScriptResource {
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL url, String parameters) {
        return new VerificationScriptResource();
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        return new VerificationScriptResource();
    }
}
