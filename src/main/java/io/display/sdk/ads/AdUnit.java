/*
 * Base for ad units: it holds the placement id, ad data and offering JSON, and drives the parts of
 * an ad's life shared by all types. The static factory maps an ad's "type" and "subtype" to a
 * concrete subclass. That subclass is preloaded, reporting to the listeners in preloadListeners,
 * and then rendered. Once shown, markImpressed fires the impression beacon, the OM impression and
 * the shown event a single time; redirect opens the click URL through the hosting
 * DioGenericActivity or by starting DioActivity. close ends the OM session and drops this ad's
 * request from its placement, and beacons are fire-and-forget requests on the AsyncTask thread
 * pool.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.iab.omid.library.displayio.adsession.AdSession;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.Placement;
import io.display.sdk.ads.components.OmController;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic Ad class which contains all the common features of all Ad types.<br>
 *
 * The loading process of an advertizement starts with {@link #createAdView(android.content.Context)}
 * method - the first step to establish necessary Android components (layouts etc.).<br>
 *
 * The next step is {@link #preload()} which should download all necessary files required to show
 * advertizement, and notify about process via {@link OnPreloadListener}.<br>
 *
 * If everything successfully preloaded, the {@link #render(android.content.Context)} is being used
 * to show ad to the end user. If there is something went wrong (download errors, malformed data etc.),
 * the listener should be called to cancel loading.<br>
 *
 */

public abstract class AdUnit extends Ad {
    /**
     * Held weakly so the ad does not keep a screen alive; redirect and getPxToDp read it with
     * get(), so it must be set (BannerVastAd.render does this) before they run.
     */
    public WeakReference<Context> context;
    public OnErrorListener errorListener;
    public DioGenericActivity activity;
    public OnFinishListener finishListener;

    /**
     * OM measurement session for this ad; markImpressed reports the impression on it, and close
     * finishes it and sets it back to null so it is finished only once.
     */
    public AdSession omAdSession;

    public AdUnit(String placementId, JSONObject data, JSONObject offering) {
        this.data = data;
        this.id = placementId;
        this.offering = offering;
    }

    /**
     * Opens only the first URL given, off the main thread, and reads no body; the result is true
     * when opening and connecting raised no IOException and false otherwise.
     */
    public static class CallBeaconTask extends AsyncTask<URL, Void, Boolean> {
        @Override
        public Boolean doInBackground(URL... url) {
            try {
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url[0].openConnection());
                InputStream in = urlConnection.getInputStream();
                try {
                    urlConnection.connect();
                } finally {
                    in.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Runs on the shared thread pool rather than the serial default executor, so several beacons
     * can be in flight at once; a malformed URL is logged and no request is made.
     */
    public static void callBeacon(String beaconUrl) {
        try {
            final URL url = new URL(beaconUrl);
            new CallBeaconTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (MalformedURLException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage());
        }
    }



    /**
     * onNoFill has an empty default, so a listener needs to override only onLoaded and onError.
     */
    public static abstract class OnPreloadListener {
        public void onNoFill() {
            // Optional method
        }
        public abstract void onLoaded();
        public abstract void onError();
    }

    public ArrayList<OnPreloadListener> preloadListeners = new ArrayList<>();

    /**
     * Preparation method (called before {@link #render(android.content.Context)} started).
     *
     * Should load all necessary components (text / video files) for showing this ad to the user.
     *
     * You should not start rendering files, but only preparing them.
     */
    public void preload() throws DioSdkInternalException {}

    /**
     * Notifies all subscribed listeners that ad was loaded.
     */
    public void broadcastPreloadSuccess() {
        // The loaded flag makes this idempotent: a second call notifies nobody, so through this
        // path listeners see onLoaded at most once per ad, in the order they were added.
        if (!loaded) {
            loaded = true;
            for (AdUnit.OnPreloadListener l : this.preloadListeners) {
                l.onLoaded();
            }
        }

    }

    public static abstract class OnFinishListener {}

    public static abstract class OnErrorListener {}


    /**
     * Wall-clock milliseconds of the first impression, set by markImpressed; stays 0 until the ad
     * is shown.
     */
    public long openTime = 0;


    public abstract void callImpBeacon();

    /**
     * Renders ad's view.
     * @param context Context of the activity
     */
    public abstract void render(Context context) throws DioSdkInternalException;

    /**
     * Guarded by impressed, so repeated calls count one impression; the steps run as timestamp,
     * flag, beacon, OM impression, then the shown event.
     */
    public void markImpressed() {
        if (!impressed) {

            Log.d("io.display.sdk.ads", "Impression event on placement " + placementId);

            openTime = System.currentTimeMillis();
            impressed = true;

            callImpBeacon();

            OmController.getInstance().impressionOccurred(omAdSession);

            if (eventListener != null) {
                eventListener.onShown(this);
            }
        }
    }


    /**
     * The click event is sent before any navigation, so it fires even if the redirect then fails.
     * With a DioGenericActivity context the redirect happens in place, and an "app" offering
     * passes its id and cpn along with the URL. Any other context starts DioActivity with the URL
     * under "clk" and the command "redirect". Exceptions, including a null context, are printed
     * and swallowed.
     */
    public void redirect(String url) {
        try {
            if (eventListener != null) {
                eventListener.onClicked(this);
            }

            String offeringType = this.offering.optString("type");

            if (this.context.get() instanceof DioGenericActivity) {


                if ("app".equals(offeringType)) {
                    DioGenericActivity activity = (DioGenericActivity) this.context.get();

                    String appId = this.offering.optString("id");
                    String cpnId = this.offering.optString("cpn");

                    activity.doNativeRedirect(appId, cpnId, url);
                } else {
                    ((DioGenericActivity) this.context.get()).doExtRedirect(url);
                }
            } else {
                Intent i = new Intent(this.context.get(), DioActivity.class);
                i.putExtra("clk", url );
                i.putExtra("cmd", "redirect" );

                if ("app".equals(offeringType)) {
                    i.putExtra("appId", this.offering.optString("id"));
                    i.putExtra("cpnId", this.offering.optString("cpn"));
                }
                // NEW_TASK is needed because the context here may not be an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.context.get().startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the closed event first, then finishes the OM session, then removes from the
     * placement's adRequests the first request whose requestId equals this ad's. If none matches,
     * the list is left unchanged, and a DioSdkException from the placement lookup is only logged.
     */
    public void close() {
        if (eventListener != null) {
            eventListener.onClosed(this);
        }

        // Finish OM ad session
        if (omAdSession != null) {
            Log.i("io.display.sdk.ads", "OM session finish");
            omAdSession.finish();
            omAdSession = null;
        }

        try {
            Placement plc = Controller.getInstance().getPlacement(placementId);
            String rId = this.requestId;

            int idx = -1;
            for (int i = 0; i < plc.adRequests.size(); i++) {
                if (plc.adRequests.get(i).requestId.equals(rId)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) plc.adRequests.remove(idx);
        } catch (DioSdkException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
        }


    }

    public void activityPaused() {}
    public void activityResumed() {}

    @Override
    public void createAdView(Context context) throws AdViewException {}


    /**
     * Drops the activity and error listener so the ad stops referring to the screen that showed
     * it.
     */
    public void detachActivityRefs() {
        if (this.activity != null) this.activity = null;
        if (this.context != null && this.context.get() != null) this.context = null;
        this.errorListener = null;
    }


    /**
     * Treats px as a value in dp and returns the matching pixel count for the display density,
     * truncated to int; for example, 50 at density 2.0 gives 100.
     */
    public int getPxToDp(int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.get().getResources().getDisplayMetrics());
    }


    /**
     * Reads "h" from the ad data; it returns 0 when the key is missing or not a number.
     */
    public int getHeight() {
        return this.data.optInt("h");
    }

    /**
     * Factory method, responsible to create AdUnit subclass (Ad type depending) from the given
     * ad and offering data. All new ad types (subclasses of AdUnit) should be described here.
     */
    public static AdUnit factory(String placementId, JSONObject ad, JSONObject offering) {
        // Stays null for an unknown type or subtype, for malformed JSON, and for interstitials
        // when the controller has no context or the device lacks WebView.
        AdUnit adUnit = null;
        try {
            // A missing "data" object throws, so the result is null even for a known type.
            JSONObject data = ad.getJSONObject("data");
            switch (ad.getString("type")) {
                case "interstitial":
                    String subtype = ad.getString("subtype");
                    Context context = Controller.getInstance().context;
                    if (context == null) return adUnit;
                    // Every interstitial subtype is refused on a device without the WebView system
                    // feature.
                    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
                        return adUnit;
                    }
                    // html, jsTag and mraidTag share InterstitialContent; for example, type
                    // "interstitial" with subtype "jsTag" gives an InterstitialContent with
                    // isInterstitial set.
                    switch (subtype) {
                        case "html":
                        case "jsTag":
                        case "mraidTag":
                            adUnit = new InterstitialContent(placementId, data, offering);
                            break;
                        case "videoVast":
                            adUnit = new VastInterstitialAd(placementId, data, offering);
                            break;
                    }

                    if (adUnit != null) adUnit.isInterstitial = true;
                    break;
                // Banners accept only videoVast and get an empty finish listener, so
                // finishListener is non-null for them.
                case "banner":
                    subtype = ad.getString("subtype");
                    switch (subtype) {
                        case "videoVast":
                            adUnit = new BannerVastAd(placementId, data, offering);
                            break;
                    }

                    if (adUnit != null) {
                        adUnit.isBanner = true;
                        adUnit.finishListener = new OnFinishListener() {};
                    }

                    break;
            }
        } catch (JSONException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
            adUnit = null;
        }
        return adUnit;
    }

}
