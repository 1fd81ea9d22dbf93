// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads does not resolve
// here): told when a shown full-screen ad fails to show or is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
