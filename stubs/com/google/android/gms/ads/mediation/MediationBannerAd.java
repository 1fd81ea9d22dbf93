// Stand-in for Google Mobile Ads' mediation MediationBannerAd (not served here): the banner's view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
