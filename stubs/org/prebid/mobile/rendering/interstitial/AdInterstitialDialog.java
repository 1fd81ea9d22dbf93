// Stand-in for the Prebid Mobile SDK (not served here): the dialog of an HTML interstitial.
package org.prebid.mobile.rendering.interstitial;

public class AdInterstitialDialog extends AdBaseDialog {
}
