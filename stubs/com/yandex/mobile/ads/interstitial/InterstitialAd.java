// Stand-in for the Yandex Mobile Ads SDK (not served here): a loaded full-screen ad; nothing ever loads one.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdInfo;

public interface InterstitialAd {
    AdInfo getInfo();

    void setAdEventListener(InterstitialAdEventListener listener);
}
