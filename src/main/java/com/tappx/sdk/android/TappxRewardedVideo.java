/*
 * Public handle for one rewarded video ad unit; every call is delegated to a RewardedVideoAdapter
 * created with this handle, so listener events name this object.
 */
package com.tappx.sdk.android;

import android.content.Context;

import com.tappx.ads.RewardedVideoAdapter;

/**
 * A rewarded video of one ad unit, as the app holds it; the adapter does the work.
 */
public class TappxRewardedVideo {
    private final RewardedVideoAdapter adapter;

    public TappxRewardedVideo(Context context, String adUnitId) {
        adapter = new RewardedVideoAdapter(this, context);
        // The ad unit id is set before any load can be requested.
        adapter.setAdUnitId(adUnitId);
    }

    public void setListener(TappxRewardedVideoListener listener) {
        adapter.setListener(listener);
    }

    public void loadAd(AdRequest request) {
        adapter.loadAd(request);
    }

    public boolean isReady() {
        return adapter.hasLoadedAd();
    }

    public void destroy() {
        adapter.destroy();
    }
}
