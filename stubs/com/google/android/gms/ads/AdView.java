// Stand-in for Google Mobile Ads' banner AdView (play-services-ads does not resolve here): an empty
// view; every load ends, on the main thread, in a no-fill failure, or, when a test has turned on
// standin.ads.PlaceholderAds, in a plain placeholder banner: a teal block of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAds;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** No ad is ever served, so there is no response to describe. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    /**
     * The listener is dropped, so no paid event is ever reported.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            if (PlaceholderAds.isFill() && adSize != null) {
                float density = getResources().getDisplayMetrics().density;
                setMinimumWidth((int) (adSize.getWidth() * density));
                setMinimumHeight((int) (adSize.getHeight() * density));
                setBackgroundColor(Color.rgb(0x00, 0x79, 0x6B));
                PlaceholderAds.handOut(this);
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
