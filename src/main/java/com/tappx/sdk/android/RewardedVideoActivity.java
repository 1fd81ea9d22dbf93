/*
 * Plays one rewarded video full screen and relays its playback to a close callback looked up by
 * the integer id it was given. startVast packs the ad and the id into the intent; onCreate reads
 * both back, applies the ad's orientation and hands the media URL to a VideoPlayerLayer whose
 * listener reports completion and reward and finishes the activity. The lifecycle methods forward
 * pause and destroy to that layer and report pause and close to the callback.
 */
package com.tappx.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tappx.ads.Ad;
import com.tappx.ads.AdLayer;
import com.tappx.ads.ListenerFactory;
import com.tappx.ads.RewardedPresenter;
import com.tappx.ads.VideoPlayerLayer;

/**
 * Full-screen activity that plays a rewarded video ad and reports its playback to the callback
 * registered under the id it was started with.
 */
public class RewardedVideoActivity extends Activity {
    private static final String EXTRA_AD = "vpac_Q9F7xybF9sWMipUtQ8YCrbL8uV1Mda9U";
    private static final String EXTRA_ID = "vpac_eyFzz60JGoytbhh8ElUiyz2Yt6DBc3WN";

    private VideoPlayerLayer layer;
    /**
     * May be null; every use is guarded.
     */
    private RewardedPresenter.CloseCallback callback;

    public static void startVast(Context context, Ad ad, Integer id) {
        Intent intent = new Intent(context, RewardedVideoActivity.class);
        // The context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_AD, ad);
        // A null id is stored as -1, the same default onCreate reads back when the extra is
        // absent.
        intent.putExtra(EXTRA_ID, id != null ? id : -1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ad ad = (Ad) getIntent().getSerializableExtra(EXTRA_AD);
        // The callback is looked up before the ad is checked, so even when the ad is missing and
        // the activity finishes at once, onDestroy still reports onClosed.
        callback = ListenerFactory.create(getIntent().getIntExtra(EXTRA_ID, -1));
        if (ad == null) {
            finish();
            return;
        }
        // An orientation of 0 leaves the activity's own orientation in place.
        if (ad.getOrientation() != 0) {
            setRequestedOrientation(ad.getOrientation());
        }
        Bundle config = new Bundle();
        config.putString("video_url", ad.getMediaUrl());
        layer = new VideoPlayerLayer(this, config, new Bundle(), new AdLayer.Listener() {
            @Override
            public void onContentEnded(boolean played) {
                // Completion and reward are reported together, completion first, and only when the
                // layer says the content was played.
                if (callback != null && played) {
                    callback.onCompleted();
                    callback.onRewarded();
                }
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
        setContentView(layer.getLayout());
        layer.onCreate();
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (layer != null) {
            layer.onPause();
        }
        // Skipped while finishing, so closing the video reports only onClosed and not a pause
        // first.
        if (callback != null && !isFinishing()) {
            callback.onPaused();
        }
    }

    @Override
    protected void onDestroy() {
        // The layer is torn down before the callback hears onClosed, and super runs last.
        if (layer != null) {
            layer.onDestroy();
        }
        if (callback != null) {
            callback.onClosed();
        }
        super.onDestroy();
    }
}
