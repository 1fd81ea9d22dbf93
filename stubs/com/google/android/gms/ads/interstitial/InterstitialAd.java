// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads does not resolve here): a load
// answers no fill, or, when a test has turned on standin.ads.PlaceholderAds, a plain placeholder
// ad whose show opens nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import standin.ads.PlaceholderAds;

public abstract class InterstitialAd {

    /**
     * Calls back before load returns, while the real load answers later on the main thread.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        if (PlaceholderAds.isFill()) {
            loadCallback.onAdLoaded(PlaceholderAds.handOut(new Placeholder()));
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        }
    }

    public abstract void show(Activity activity);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    /** A stand-in ad has no unit id of its own. */
    public String getAdUnitId() {
        return "";
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    private static final class Placeholder extends InterstitialAd {
        private FullScreenContentCallback callback;

        /**
         * Opens nothing and fires no callback, while a real ad would report its show and
         * dismissal.
         */
        @Override
        public void show(Activity activity) {
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }
    }
}
