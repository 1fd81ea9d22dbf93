// Stand-in for the Prebid Mobile SDK (not served here): the dialog of a video interstitial.
package org.prebid.mobile.rendering.views.interstitial;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {
}
