/*
 * Intercepts tappx URLs and reports the noFillAd or loadFinished host to the listener; other
 * schemes return false so the caller handles them.
 */
package com.tappx.ads;

import android.net.Uri;

public class UrlSchemeHandler {

    public boolean handleUrl(String postClickUrl, UrlNavigator.UrlListener urlListener) {
        final Uri uri = Uri.parse(postClickUrl);
        if (!"tappx".equalsIgnoreCase(uri.getScheme())) return false;
        final String host = uri.getHost();
        if ("noFillAd".equalsIgnoreCase(host)) {
            urlListener.onNoFill();
        } else if ("loadFinished".equalsIgnoreCase(host)) {
            urlListener.onLoadFinished();
        }
        // Any tappx URL counts as handled, even one with an unknown host.
        return true;
    }
}
