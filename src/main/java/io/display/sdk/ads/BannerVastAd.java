/*
 * Shows a VAST video ad inline as a banner. preload parses the media file, takes its URL and
 * downloads it, passing the outcome straight to the preload listeners. render builds the ad
 * components, starts viewability polling on the player layout, and loads the same URL again to
 * give the player the file, the title and the banner features. The completion listener installed
 * in setVideoFeatures calls close, which collapses the view to zero height over 400 ms and stops
 * measuring and playback.
 */
package io.display.sdk.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.components.ViewabilityMeasurer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BannerVastAd extends VastAd implements BannerAdInterface {

    public BannerVastAd(String placementId, JSONObject data, JSONObject offering) {
        super(placementId, data, offering);
        // Does nothing, parent constructor is enough
    }


    /**
     * Runs the common close first, so the closed event, OM finish and request removal happen even
     * if the view work below fails. A layout height of 0 returns at once, before the measurer and
     * player are stopped.
     */
    public void close() {
        super.close();
        try {
            final View view = this.getView();
            final int initialHeight = view.getLayoutParams().height;


            if (initialHeight == 0) return;

            // Animates the layout height from its current value down to 0, writing each frame's
            // value into the layout params and requesting a new layout.
            ValueAnimator anim = ValueAnimator.ofInt(initialHeight, 0);

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getView().getLayoutParams();

            anim.setDuration(400).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Update Height
                    layoutParams.height = (Integer) animation.getAnimatedValue();
                    layoutParams.topMargin = (Integer) animation.getAnimatedValue() / initialHeight * layoutParams.topMargin;
                    layoutParams.bottomMargin = (Integer) animation.getAnimatedValue() / initialHeight * layoutParams.bottomMargin;
                    view.requestLayout();
                }
            });

            anim.start();

            // Stop viewability measuring
            this.viewabilityMeasurer.finished = true;
            this.player.stop();

        } catch (AdViewException e) {
            // Reached when getView reports no view; the collapse and both stops are skipped.
            Log.e("io.display.sdk.ads", "Player is not defined." );
        }
    }



    /**
     * Created in render; close sets its finished flag to end measuring.
     */
    public ViewabilityMeasurer viewabilityMeasurer;


    /**
     * Banner video starts muted with a sound control, timer and ad label, plays continuously and
     * reacts to viewability changes; render applies these after setVideo. On completion the banner
     * closes itself.
     */
    @Override
    public void setVideoFeatures() {
        this.player.features.put("defaultMute", true);
        this.player.features.put("soundControl", true);
        this.player.features.put("showTimer", true);
        this.player.features.put("continuous", true);
        this.player.features.put("adLabel", true);
        this.player.features.put("viewabilityChange", true);

        this.player.onComplete(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                BannerVastAd.this.close();
            }
        });
    }

    /**
     * Calls onLoaded directly instead of broadcastPreloadSuccess, so the loaded flag is not set
     * here. A parse failure is only printed, and failure is decided by videoData being null
     * afterwards: then every listener gets onError and nothing is downloaded.
     */
    @Override
    public void preload() {
        try {
            this.parseMediaFile();
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }

        if (this.videoData == null) {
            for (OnPreloadListener l : preloadListeners) {
                l.onError();
            }
            return;
        }

        // Kept for render, which loads from this URL again.
        this.url = this.videoData.optString("url");

        final FileLoader loader = new FileLoader(this.url);
        loader.onLoaded(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {
                for (OnPreloadListener l : preloadListeners) {
                    l.onLoaded();
                }
            }
            @Override
            public void onLoadError() {
                for (OnPreloadListener l : preloadListeners) {
                    l.onError();
                }
            }
        });
        loader.exec();
    }

    /**
     * The components must exist before player.layout is measured and before the player shows its
     * loader.
     */
    @Override
    public void render(Context context) throws DioSdkInternalException {
        this.context = new WeakReference(context);
        this.renderAdComponents();
        beenRendered = true;

        viewabilityMeasurer = new ViewabilityMeasurer(50);
        viewabilityMeasurer.onViewabilityChange(new ViewabilityMeasurer.OnViewabilityChangeListener() {});

        // A Handler created this way binds to the calling thread's looper, so render must run on a
        // thread that has one, such as the main thread.
        final Handler viewabilityMeasureHandler = new Handler();
        viewabilityMeasureHandler.postDelayed(
                viewabilityMeasurer.createMeasureTask(player.layout, viewabilityMeasureHandler), 50
        );


        final FileLoader loader = new FileLoader(this.url);
        loader.onLoaded(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {
                try {
                    File mediaFile = loader.getFile();

                    if (BannerVastAd.this.player == null) {
                        throw new DioSdkInternalException("Player is not defined");
                    }
                    // The skip control is set up only when showSkipCaseAtSec is 0 or more; any
                    // negative value means no skip control.
                    if (skippable && showSkipCaseAtSec > -1) {
                        BannerVastAd.this.player.showSkippableVideoAtSec(showSkipCaseAtSec);
                    }

                    BannerVastAd.this.player.setVideo(mediaFile);
                    BannerVastAd.this.player.setTitle(BannerVastAd.this.vastResponse.creativeAd.title);
                    BannerVastAd.this.setVideoFeatures();
                } catch (DioSdkInternalException e) {
                    Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
                }
            }
            @Override
            public void onLoadError() {
                // A failed download reports through the event listener, not the preload listeners,
                // and only if one is set.
                if (eventListener != null) {
                    eventListener.onError(BannerVastAd.this);
                }
            }
        });

        // Puts the player in its loading state before the download starts.
        player.showLoader();
        loader.exec();
    }



}
