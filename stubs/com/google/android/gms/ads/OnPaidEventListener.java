// Stand-in for Google Mobile Ads' OnPaidEventListener (play-services-ads does not resolve here).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
