/*
 * Callers load with a listener and a callback, read the view through getBanner, and call destroy
 * to free it.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import ads.AdCallback;

/**
 * Contract for a banner ad that loads into an activity and exposes its view.
 */
public interface BannerAd {

    void load(Activity activity, Boolean nonPersonalized, BannerLoadListener listener, AdCallback callback);

    void destroy();

    String getAdUnitId();

    View getBanner();
}
