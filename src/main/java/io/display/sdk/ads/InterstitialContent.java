/*
 * Shows an HTML ad in a translucent activity: createAdView wraps the web view in a Container, and
 * render puts the container layout into the activity and may schedule a blank-screen check. The
 * container's close countdown is cancelled on pause, restarted from the remaining seconds on
 * resume, and torn down with the web view's pending close callback when the ad closes.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import io.display.sdk.Controller;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.ads.components.Container;
import io.display.sdk.ads.supers.HtmlAd;
import io.display.sdk.ads.supers.ExternalUrlClickListenerImpl;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Interstitial Ad implementation for Html type
 */

public class InterstitialContent extends HtmlAd implements InterstitialAdInterface {
    public InterstitialContent(String placementId, JSONObject data, JSONObject clientData) {
        super(placementId, data, clientData);
    }

    @Override
    public void activityPaused() {
        // Cancels without clearing closeTimer, so activityResumed can start it again.
        if (container != null) {
            CountDownTimer countDownTimer = container.closeTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void activityResumed() {
        if (container != null) {
            // Restarts from the remaining seconds in milliseconds, e.g. 3 seconds left gives a
            // 3000 ms countdown.
            container.startCountdown(container.secondsLeft * 1000);
            container.closeTimer.start();
        }
    }

    @Override
    public void closeAd() {
        // Without an activity nothing is cleaned up or finished.
        if (activity != null) {
            WebView webView = this.webView;
            if (webView != null && closeAdRunnable != null) {
                // Removing the pending close runnable and the container's attacher keeps them from
                // firing after the activity is finished.
                webView.removeCallbacks(closeAdRunnable);
                closeAdRunnable = null;
            }

            Container container = this.container;
            if (container != null) {
                CountDownTimer countDownTimer = container.closeTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    container.closeTimer = null;
                }
                RelativeLayout layout = container.layout;
                if (layout != null) {
                    layout.removeCallbacks(container.attacher);
                }
            }
            activity.finish();
        }
    }

    @Override
    public String getActivityType() {
        return "translucent";
    }

    @Override
    public void createAdView(Context context) throws AdViewException {
        this.context = new WeakReference<>(context);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setExternalUrlClickListener(new ExternalUrlClickListenerImpl(this));

        // Only a loaded ad gets a container; a new one is wrapped around the web view, an existing
        // one is rewrapped only when its rootView is gone.
        if (loaded) {
            if (container == null) {
                container = new Container(this.context.get());

                wrapWebViewInContainer();
                showAd();
            } else {
                if(container.rootView == null){
                    wrapWebViewInContainer();
                }
                showAd();
            }
        }

        int height = Controller.getInstance().deviceDescriptor.getPxHeight();

        // Device pixel height over ad height as a percentage, e.g. 1920 over 960 gives 200; a zero
        // ad height rounds to Long.MAX_VALUE, which casts to -1 and is skipped below.
        int scale = (int)Math.round((new Double(height) / new Double(getHeight()))*100);
        
        if(scale >= 0) {
            webView.setInitialScale(scale);
        }
        
        // An unloaded ad without a container lands here, reports failure to the listener and
        // throws.
        if(container == null || container.layout == null || webView == null) {
            Controller.getInstance().logMessage("Mraid html ad failed to show " + placementId, 1, "io.display.sdk.ads");
            if (eventListener != null) {
                eventListener.onFailedToShow(this);
            }
            throw  new AdViewException();
        }
    }

    @Override
    public void detachActivityRefs() {
        // openTime above zero marks an opened ad; only then is its JavaScript disabled and its
        // container released before the superclass method runs.
        if (openTime > 0) {
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
            if (container != null && container.rootView != null) {
                container.removeReferences();
            }
            container = null;
        }
        super.detachActivityRefs();
    }

    @Override
    public void render(Context context) throws DioSdkInternalException {
        activity = (DioGenericActivity) context;
        this.context = new WeakReference<>(context);
        // An unloaded ad logs why, using fallbackTriggered to tell no fill from not ready, and
        // finishes the activity at once.
        if (!loaded) {
            if (fallbackTriggered) {
                Controller.getInstance().logMessage("Mraid html ad has no fill in placement " + placementId, 1, "io.display.sdk.ads");
            } else {
                Controller.getInstance().logMessage("Mraid html ad is not yet ready in placement " + placementId, 1, "io.display.sdk.ads");
            }
            activity.finish();
            return;

        }
        // Relies on createAdView having built the container for a loaded ad.
        activity.setContentView(container.layout);

        DioGenericActivity.OnOrientationChangeListener listener = new DioGenericActivity.OnOrientationChangeListener() {
            @Override
            public void onChangeToLandscape() {
            }

            @Override
            public void onChangeToPortrait() {
            }
        };

        activity.onOrientationChangeListener = listener;
        activity.orientationLocked = false;

        // Optional settings from the ad data: delay in milliseconds defaults to 0 and sampleCount
        // to 1000 pixels.
        JSONObject blankScreenCheck = data.optJSONObject("blankScreenCheck");
        if(blankScreenCheck != null) {
            int delay = blankScreenCheck.optInt("delay", 0);
            int simpleCount = blankScreenCheck.optInt("sampleCount", 1000);
            new Handler().postDelayed(new BlankScreenCheck(this, simpleCount), delay);
        }
    }
}
