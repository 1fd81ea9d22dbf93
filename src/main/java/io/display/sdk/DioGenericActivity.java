/*
 * One activity does two jobs, chosen by the intent's cmd extra. It either renders a loaded ad,
 * found through the Controller's placement and request, or opens a click target in a store or
 * browser. While an ad is shown, it forwards pause, resume, orientation and restart events to the
 * ad or the registered listeners, and it gates the back key. A failed render or the activity's
 * destruction with an ad clears the Controller's adLock, so the next ad can show.
 */
package io.display.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

/**
 * Shows an ad full screen, or carries out an ad's click redirect, as the intent's "cmd" asks.
 */
public class DioGenericActivity extends Activity {

    public interface OnOrientationChangeListener {
        void onChangeToLandscape();
        void onChangeToPortrait();
    }

    public static abstract class OnRestartListener {
        public void onRestart() {}
    }

    public AdUnit ad;
    public boolean closeEnabled;
    public boolean backButtonEnabled = true;
    public boolean orientationLocked = true;
    public OnOrientationChangeListener onOrientationChangeListener;
    public OnRestartListener onRestartListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String cmd = intent.getStringExtra("cmd");
        // With an appId the store is tried first; without one the click URL opens directly. An
        // unknown or missing cmd finishes at once.
        if ("redirect".equals(cmd)) {
            String appId = intent.getStringExtra("appId");
            if (appId != null) {
                doNativeRedirect(appId, intent.getStringExtra("cpnId"), intent.getStringExtra("clk"));
            } else {
                doExtRedirect(intent.getStringExtra("clk"));
            }
        } else if ("renderAdComponents".equals(cmd)) {
            renderAd(intent.getStringExtra("placementId"), intent.getStringExtra("requestId"), intent.getStringExtra("ad"));
        } else {
            finish();
        }
    }

    /**
     * Finds the ad of the request that was loaded and renders it into this activity.
     */
    public void renderAd(String placementId, String requestId, String adId) {
        try {
            // An unknown placement throws. A missing provider or unit, or a unit with another id,
            // raises the same exception below.
            AdProvider provider = Controller.getInstance().getPlacement(placementId).getAdRequestById(requestId).provider;
            ad = provider == null ? null : provider.currentUnit;
            if (ad == null || !ad.id.equals(adId)) {
                throw new DioSdkException("no loaded ad " + adId);
            }
            ad.errorListener = new DioGenericActivity$4(this);
            ad.render(this);
        } catch (DioSdkException | DioSdkInternalException e) {
            Log.e("io.display.sdk", e.getLocalizedMessage());
            // Releases the lock so a failed render does not block every later ad.
            Controller.getInstance().adLock = false;
            finish();
        }
    }

    /**
     * Opens the app's store page, or the click url when no store can open it.
     */
    public void doNativeRedirect(String appId, String cpnId, String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            // Finishes only when the store opened; otherwise the click URL is tried instead.
            finish();
        } catch (ActivityNotFoundException e) {
            doExtRedirect(url);
        }
    }

    public void doExtRedirect(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("io.display.sdk", "no activity to open " + url);
        }
        // A redirect-only activity has no ad and closes; an activity showing an ad stays open
        // behind the opened page.
        if (ad == null) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (onOrientationChangeListener == null) return;
        // Any orientation other than landscape, including undefined, reports portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onOrientationChangeListener.onChangeToLandscape();
        } else {
            onOrientationChangeListener.onChangeToPortrait();
        }
    }

    @Override
    public void onBackPressed() {
        // the back key closes an ad only once its close button is enabled and no video blocks it
        if (ad == null || closeEnabled && backButtonEnabled) {
            // Because && binds tighter than ||, an activity with no ad always handles back
            // normally.
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (onRestartListener != null) onRestartListener.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ad stays null on the redirect paths, so these hooks act only while an ad is shown.
        if (ad != null) ad.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null) ad.activityResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the ad and drops its references to this activity before releasing the lock.
        if (ad != null) {
            ad.close();
            ad.detachActivityRefs();
            Controller.getInstance().adLock = false;
        }
    }
}
