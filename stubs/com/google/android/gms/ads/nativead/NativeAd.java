// Stand-in for Google Mobile Ads' NativeAd (not served here). The stand-ins fill no native ad
// unless a test turns on standin.ads.PlaceholderAds, which makes a plain placeholder with no
// content; only the members the app calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.List;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract MediaContent getMediaContent();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getAdvertiser();

    public abstract String getCallToAction();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    /**
     * Empty here, unlike Google Mobile Ads, where destroying a native ad releases what it holds.
     */
    public void destroy() {
    }
}
