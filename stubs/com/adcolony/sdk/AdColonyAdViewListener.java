// Stand-in for the AdColony SDK's banner listener (not served here): every callback does nothing.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    /**
     * Abstract in the SDK, empty in this stub.
     */
    public void onRequestFilled(AdColonyAdView ad) {
    }

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyAdView ad) {
    }

    public void onClosed(AdColonyAdView ad) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onLeftApplication(AdColonyAdView ad) {
    }
}
