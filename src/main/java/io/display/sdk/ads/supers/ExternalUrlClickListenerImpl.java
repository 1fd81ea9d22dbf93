/*
 * Handles a tap on an external link inside the ad's web view. A valid web URL cancels the pending
 * auto-close. Every tap then fires the click-tracking beacon and redirects.
 */
package io.display.sdk.ads.supers;

import android.util.Patterns;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.components.CustomWebView;

public class ExternalUrlClickListenerImpl implements CustomWebView.ExternalUrlClickListener {
    public final HtmlAd htmlAd;

    public ExternalUrlClickListenerImpl(HtmlAd htmlAd) {
        this.htmlAd = htmlAd;
    }

    @Override
    public void onExternalUrlClick(String url) {
        // The check uses Android's WEB_URL pattern, so the auto-close callback is cancelled only
        // for web URLs.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            htmlAd.webView.removeCallbacks(htmlAd.closeAdRunnable);
        }
        String clickTracking = htmlAd.data.optString("clickTracking");
        if (clickTracking != null) {
            AdUnit.callBeacon(clickTracking);
        }
        htmlAd.redirect(url);
    }
}
