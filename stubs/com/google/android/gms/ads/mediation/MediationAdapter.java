// Stand-in for Google Mobile Ads' mediation MediationAdapter (not served here): lifecycle calls.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}
