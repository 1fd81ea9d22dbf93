/*
 * Drives the full-screen rewarded video activity, which forwards its lifecycle calls here. launch
 * packs the ad and an index into an intent and starts the activity; onCreate reads the index back,
 * gets the matching close listener and builds a presenter from shared services, and the other
 * lifecycle calls are passed on to that presenter. The presenter calls back through the
 * PresenterCallback methods to set the content view, change orientation and finish the activity.
 * Each forwarding method checks for a null presenter, because creation can fail and leave it
 * unset.
 */
package com.tappx.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.tappx.sdk.android.RewardedVideoActivity;

public class RewardedActivityDelegate implements PresenterCallback {
    private final RewardedVideoActivity activity;
    private CloseCallback closeListener;
    /**
     * Index read from the launching intent, -1 when absent; it selects the close listener in
     * onCreate.
     */
    private int index;
    
    private RewardedPresenter presenter;

    private static Intent createIntent(Context context, Ad ad, int index) {
        Intent intent = new Intent(context, RewardedVideoActivity.class);
        // NEW_TASK lets launch start the activity from a context that is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ad reaches the presenter later through the intent's extras bundle, which
        // createPresenter passes on.
        intent.putExtra(
                "vpac_Q9F7xybF9sWMipUtQ8YCrbL8uV1Mda9U", 
                ad
        );
        intent.putExtra(
                "vpac_eyFzz60JGoytbhh8ElUiyz2Yt6DBc3WN", 
                index
        );
        return intent;
    }

    public static void launch(Context context, Ad ad, int id) {
        Intent intent = RewardedActivityDelegate.createIntent(context, ad, id);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // When no activity can be resolved for the intent, for example because it is not
            // declared in the manifest, the failure is only logged with the activity's full and
            // simple class names and nothing is shown.
            Logger.warn(
                    Decryptor.decrypt("dfKcWOaG8KPoMfm5zts08Qlu05+R8BIzO3YcOMbimy7M7b66oYD1J20myZSpOoOWRYcUsjDmTjtwSPWh2TgTXA"), 
                    RewardedVideoActivity.class.getName(), 
                    RewardedVideoActivity.class.getSimpleName()
            );
        }
    }

    public void onPause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    public static int getIndex(Intent intent) {
        // Returns -1 when the intent carries no index.
        return intent.getIntExtra("vpac_eyFzz60JGoytbhh8ElUiyz2Yt6DBc3WN", -1);
    }

    private RewardedPresenter createPresenter(Bundle savedInstance) {
        // Collaborators come from shared registries obtained with the activity; the presenter also
        // receives the launching intent's extras, which hold the ad, and any saved state for
        // restoring after recreation.
        ServiceLocator locator = ServiceLocator.getInstance(activity);
        ImageLoader imageLoader = locator.getImageLoader();
        SessionState sessionState = ServiceRegistry.getInstance(activity).getSession();
        PlaybackQueue playbackQueue = ServiceRegistry.getInstance(activity).getPlaybackQueue();
        EventTracker tracker = ServiceRegistry.getInstance(activity).getEventTracker();
        return new RewardedPresenterImpl(
                activity,
                activity.getIntent().getExtras(),
                savedInstance,
                closeListener,
                imageLoader,
                this,
                sessionState,
                playbackQueue,
                tracker,
                new LinkOpener());
    }

    public RewardedActivityDelegate(RewardedVideoActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        activity.requestWindowFeature(1);
        activity.getWindow().addFlags(1024);

        Intent intent = activity.getIntent();
        index = getIndex(intent);
        // The listener may be null, which the failure path below checks.
        closeListener = ListenerFactory.create(index);

        // If building the presenter throws IllegalStateException, the close listener is told and
        // the activity finishes without start being called, leaving presenter null for the later
        // lifecycle calls.
        try {
            presenter = createPresenter(savedInstanceState);
        } catch (IllegalStateException e) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            activity.finish();
            return;
        }
        presenter.start();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
    }

    public boolean onBackPressed() {
        // Returns true only when the presenter both accepts and handles the back press; false
        // tells the caller it was not consumed.
        if (presenter != null && presenter.canHandleBack()) {
            return presenter.handleBack();
        }
        return false;
    }

    public void onDestroy() {
        if (presenter != null) {
            presenter.destroy();
        }
        // Audio focus is released even when no presenter was created.
        releaseAudioFocus();
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

    private void releaseAudioFocus() {
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.abandonAudioFocus(null);
        }
    }

    public void onResume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void onSetContentView(View rootView) {
        activity.setContentView(rootView);
    }
}
