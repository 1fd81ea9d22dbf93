// Stand-in for the Prebid Mobile SDK (not served here): the full-screen dialog an ad is shown in.
package org.prebid.mobile.rendering.interstitial;

public class AdBaseDialog {
    protected void handleCloseClick() {
    }
}
