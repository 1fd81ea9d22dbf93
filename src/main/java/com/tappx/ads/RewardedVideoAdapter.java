/*
 * Connects the ad pipeline to the public TappxRewardedVideo API. loadAd drops any held ad and
 * passes the request to BaseAdapter. The AdResult returns through onAdResponse and goes to the
 * LoaderListener. Its adListener keeps the ready AdLoader3 and reports success or failure to the
 * TappxRewardedVideoListener. show plays the held ad once with the stored extras, and
 * playbackListener relays the playback events.
 */
package com.tappx.ads;

import android.content.Context;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxRewardedVideo;
import com.tappx.sdk.android.TappxRewardedVideoListener;

public class RewardedVideoAdapter extends BaseAdapter {
    private final TrackingEvent extras;

    private TappxRewardedVideoListener listener;
    private AdLoader3 loadedAd;
    private final com.tappx.ads.LoaderListener loader;

    private boolean rewardReady;
    private boolean skipCallback;

    private final TappxRewardedVideo rewardedVideo;

    private LoaderListener.Listener adListener = new LoaderListener.Listener() {
        @Override
        public void onLoaded(BaseAdRequest request, AdLoader3 ad) {
            // Results that arrive after the adapter is destroyed are ignored.
            if (destroyed) {
                return;
            }

            RewardedVideoAdapter.this.setAdResult( request.getResult() );
            // The old ad is destroyed before the new one replaces it, so at most one ad is held.
            releaseAd();
            RewardedVideoAdapter.this.loadedAd = ad;

            // Decided before notifying, since notifying may reset skipCallback
            boolean showNow = rewardReady && !skipCallback;

            notifyLoaded();

            // With rewardReady set, the new ad plays right after the loaded callback, which uses
            // it up, so hasLoadedAd becomes false.
            if (showNow) {
                RewardedVideoAdapter.this.show();
            }
        }

        @Override
        public void onError(AdError error) {
            if (destroyed) {
                return;
            }

            TappxAdError tappxError = toTappxError( error );
            reportLoadError( tappxError );
        }
    };

    private AdLoader3.PlaybackCallback playbackListener = new AdLoader3.PlaybackCallback() {
        @Override
        public void onClosed(AdLoader3 ad) {
            // Without a listener the event is dropped; destroy clears the listener, so nothing
            // reaches the app afterwards.
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoClosed(rewardedVideo);
        }

        @Override
        public void onClicked(AdLoader3 ad) {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoClicked(rewardedVideo);
        }

        @Override
        public void onStart(AdLoader3 ad) {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoStart(rewardedVideo);
        }

        @Override
        public void onCompleted(AdLoader3 ad) {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoCompleted(rewardedVideo);
        }

        @Override
        public void onPlaybackFailed(AdLoader3 ad) {
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoPlaybackFailed(rewardedVideo);
        }
    };

    public RewardedVideoAdapter(TappxRewardedVideo rewardedVideo, Context context) {
        super(context, AdType.REWARDED_VIDEO);

        this.extras = new TrackingEvent();
        this.rewardedVideo = rewardedVideo;

        this.loader = ServiceRegistry.from(context).getLoader();
        // Registered once here, so every load result for this adapter arrives through adListener.
        this.loader.setListener(adListener);
    }

    public void setListener(TappxRewardedVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(AdRequest request) {
        // Dropping the old ad first means a reload that fails leaves hasLoadedAd false.
        releaseAd();
        skipCallback = false;
        super.loadAd(request);
    }

    @Override
    public void onAdResponse(AdResult response) {
        // The loaded ad or error comes back through adListener, not through this method.
        loader.load(getContext(), response);
    }

    @Override
    public void onLoadFailed(TappxAdError error) {
        if (skipCallback) {
            skipCallback = false;
            return;
        }
        if (listener != null) {
            listener.onRewardedVideoLoadFailed(rewardedVideo, error);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Clearing the listener before releasing means any later event is dropped by the null
        // checks.
        setListener(null);

        releaseAd();
        loader.destroy();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        // Releases the loader but keeps any held ad, unlike destroy, which also destroys it.
        loader.release();
    }

    public boolean hasLoadedAd() {
        return loadedAd != null;
    }

    public void setRewardReady(boolean rewardReady) {
        // Read in adListener.onLoaded to decide whether the new ad plays at once.
        this.rewardReady = rewardReady;
    }

    public void show() {
        showLoadedAd();
    }

    public void addExtra(String key, String value) {
        // Extras go into the TrackingEvent passed to every show.
        extras.setMacroTime(key, value);
    }

    public void addNamedExtra(String name, String key, String value) {
        extras.setLinks(new TrackingEvent.TrackingLinks(name, key, value));
    }

    private void releaseAd() {
        if (loadedAd != null) {
            loadedAd.destroy();

            loadedAd = null;
        }
    }

    private void notifyLoaded() {
        if (skipCallback) {
            skipCallback = false;
            return;
        }

        if (listener != null) {
            listener.onRewardedVideoLoaded(rewardedVideo);
        }
    }

    private void reportLoadError(TappxAdError tappxError) {
        if (skipCallback) {
            skipCallback = false;
            return;
        }

        notifyLoadFailed(tappxError);
    }

    private void showLoadedAd() {
        if (hasLoadedAd()) {
            if (loadedAd != null) {
                loadedAd.show(playbackListener, extras);
                // The ad is handed over only once: after this, show does nothing until a new load,
                // and releaseAd no longer destroys it.
                loadedAd = null;
            }
        }
    }

    private void notifyLoadFailed(TappxAdError error) {
        if (listener != null) {
            listener.onRewardedVideoLoadFailed(rewardedVideo, error);
        }
    }

}
