package app.ads;

import android.app.Activity;
import android.view.View;

import ads.AdCallback;

/**
 * Contract for a banner ad that loads into an activity and exposes its view.
 */
public interface BannerAd2 {

    void load(Activity activity, Boolean bool, AdListener2 listener2, AdCallback callback);

    void destroy();

    String getAdUnitId();

    View getBanner();
}
