/*
 * Declares what a wrapped ad exposes: loading and the load callback, a compatibility check,
 * getters for the ad unit, creative, SDKs, listener, placements, type and container, and calls to
 * show, stop and release the ad.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.listeners.AHListener;

public interface AdWrapper2 {

    void loadAd();
    void onAdLoaded(@Nullable Object adView);
    boolean isCompatible(@Nullable AdContext context);

    @Nullable AdDataHolder getAdInfo();
    @Nullable String getAdUnitName();
    @Nullable String getCreativeId();
    @NonNull String getAdUnitId();
    @NonNull AdSdk getSdk();
    @NonNull AHListener getAdListener();
    @NonNull AdSdk getMediationSdk();
    @Nullable String getNetworkPlacement();
    @Nullable String getPlacement();
    AdType getAdType();
    @Nullable ViewGroup getContainer();

    boolean isReady();
    void showAd(Activity activity);
    void stopAd();

    /**
     * Annotated to return a non-null string even when the payload is null.
     */
    @NonNull String formatPayload(@Nullable Object payload);

    void releaseResources();
}
