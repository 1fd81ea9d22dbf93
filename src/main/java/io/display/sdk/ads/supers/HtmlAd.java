/*
 * Base class for HTML/MRAID ads shown in a CustomWebView. preload builds the container and web
 * view, injects the OMID script into the ad markup and loads it, then reports preload success once
 * the page finishes. Later, showAd sets the container features, lays out the web view with its
 * close button, and sends viewable, state and ready events to the page's JavaScript. It also
 * schedules the auto-close. The webView, container, closeAdRunnable and isReloading fields are
 * shared between these steps, so preload must run before wrapWebViewInContainer or showAd. closeAd
 * cancels pending timers and finishes the hosting activity, either directly or through
 * CloseAdRunnable.
 */
package io.display.sdk.ads.supers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.displayio.ScriptInjector;

import io.display.sdk.Controller;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.CloseClickListener;
import io.display.sdk.ads.CloseEnabledListenerImpl;
import io.display.sdk.ads.InterstitialContent;
import io.display.sdk.ads.OpenListenerImpl;
import io.display.sdk.ads.components.Container;
import io.display.sdk.ads.components.Container$1;
import io.display.sdk.ads.components.Container$2;
import io.display.sdk.ads.components.Container$5;
import io.display.sdk.ads.components.CustomWebView;
import io.display.sdk.ads.components.MraidAdController;
import io.display.sdk.ads.components.OmController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HtmlAd extends AdUnit implements MraidAdController.MraidAd {
    public CustomWebView webView;

    public Container container;
    /**
     * Set to "loading" in preload and to "default" by showAd through setContainerState.
     */
    public String state;
    /**
     * Created at the end of preload, posted with a delay by showAd, and set to null by closeAd
     * after its callback is removed.
     */
    public CloseAdRunnable closeAdRunnable;
    public JSONObject mraidProperties;
    /**
     * Set by showAd before it reloads the page, so the page-finished listener skips the second
     * preload-success broadcast and then clears the flag.
     */
    public boolean isReloading;
    public boolean mraidEnvCreated;
    /**
     * While true, the page-finished listener does not broadcast preload success.
     */
    public boolean fallbackTriggered;
    public boolean isViewable;

    public HtmlAd(String adId, JSONObject data, JSONObject options) {
        super(adId, data, options);
    }

    public final void wrapWebViewInContainer() {
        // If the web view has no parent yet, it is wrapped in a new FrameLayout sized from data
        // "w" (0 if absent) and getHeight(). Otherwise its existing parent is reused, and that
        // parent must be a FrameLayout or the cast fails.
        if (this.webView.getParent() == null) {
            FrameLayout parentDummyLayout = new FrameLayout(this.context.get().getApplicationContext());
            parentDummyLayout.addView(this.webView);
            parentDummyLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    this.data.optInt("w"),
                    this.getHeight()
            ));
            this.container.rootView = parentDummyLayout;
        } else {
            this.container.rootView = (FrameLayout) webView.getParent();
        }
    }

    public final void showAd() {

        // showAd requires this instance to also be an InterstitialContent, otherwise the cast
        // throws ClassCastException.
        InterstitialContent content = (InterstitialContent) this;

        boolean supportClose = true;
        boolean supportRotate = false;
        boolean isAd = true;
        boolean v3Ad = true;
        // These flags are fixed here. Rotate is false, so the layout is never hidden below.
        // mraidAd and vastAd are true, so the close button is shrunk and the content fills the
        // parent.
        content.container.features.put("closeButton", supportClose);
        content.container.features.put("rotate", supportRotate);
        content.container.features.put("mraidAd", isAd);
        content.container.features.put("vastAd", v3Ad);

        // Padding from getPxToDp(5), applied to all four sides of rootView together with the
        // bordered background.
        int border_padding = content.getPxToDp(5);
        content.container.iOptions.put("paddingY", 0);
        content.container.iOptions.put("paddingX", 0);
        // xButtonCountdown is in seconds. For example, the default of 5 becomes 5000 ms for
        // closeButtonDelay.
        int luceneCloseAfter = this.data.optInt("xButtonCountdown", 5) * 1000;
        content.container.iOptions.put("closeButtonDelay", luceneCloseAfter);
        content.container.closeListener = new CloseClickListener(content);
        content.container.openListener = new OpenListenerImpl(content);
        View rootView = content.container.rootView;

        if (rootView != null) {
            rootView.setPadding(border_padding, border_padding, border_padding, border_padding);
            GradientDrawable gradientBackground = new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[]{
                            Color.parseColor("#AAAAAA"),
                            Color.parseColor("#DDDDDD"),
                    }
            );
            gradientBackground.setCornerRadius(15);
            gradientBackground.setStroke(3, Color.parseColor("#000000"));
            gradientBackground.setColor(Color.WHITE);
            rootView.setBackground(gradientBackground);
        }
        content.container.closeEnabledListener = new CloseEnabledListenerImpl(content);
        webView.setBackgroundColor(Color.BLACK);

        // Lay out the container with the ad view and its close button
        Container adContainer = this.container;
        // With no layout, nothing is inserted, no close button is built and closeArea stays null,
        // which the video listeners check for.
        if (adContainer.layout != null) {
            int paddingY;
            if (adContainer.iOptions.containsKey("paddingY")) {
                // paddingY and paddingX were both put as 0 above, so the layout itself gets no
                // padding here.
                paddingY = adContainer.iOptions.get("paddingY");
            } else {
                paddingY = 0;
            }
            int paddingX;
            if (adContainer.iOptions.containsKey("paddingX")) {
                paddingX = adContainer.iOptions.get("paddingX");
            } else {
                paddingX = 0;
            }
            // Clearing first keeps a repeated show from adding duplicate children. rootView goes
            // at index 0 and closeArea later at index 1, so the close control is drawn on top.
            adContainer.layout.removeAllViews();
            if (adContainer.isFeatureSet("rotate")) {
                adContainer.layout.setVisibility(View.INVISIBLE);
            }
            adContainer.layout.setPadding(paddingX, paddingY, paddingX, paddingY);
            adContainer.layout.addView(adContainer.rootView, 0);
            adContainer.layout.post(new Container$5(adContainer));
            adContainer.closeButton = new TextView(adContainer.context);
            adContainer.closeArea = new RelativeLayout(adContainer.context);
            // 21 dp converted to pixels, then scaled by 0.7 for MRAID/VAST ads. For example, at
            // density 2, 42 px becomes 29 (truncated), giving a 58 px icon (2x) and an 87 px tap
            // area (3x).
            int closeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                    adContainer.context.getResources().getDisplayMetrics());
            if (adContainer.isFeatureSet("mraidAd") || adContainer.isFeatureSet("vastAd")) {
                closeSize = (int) (closeSize * 0.7F);
            }
            adContainer.closeButton.setTextColor(Color.WHITE);
            int iconSize;
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize = closeSize * 2, iconSize);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.closeButton.setLayoutParams(iconParams);
            adContainer.closeButton.setGravity(Gravity.CENTER);
            TextView closeIcon = adContainer.closeButton;
            closeIcon.setTypeface(closeIcon.getTypeface(), Typeface.BOLD);
            adContainer.setGradientBackground(new int[]{Color.LTGRAY, Color.DKGRAY});
            adContainer.closeButton.setOnClickListener(new Container$1(adContainer));
            adContainer.closeArea.setOnClickListener(new Container$2(adContainer));
            int areaSize;
            RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(areaSize = closeSize * 3, areaSize);
            areaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            areaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            areaParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            areaParams.addRule(RelativeLayout.RIGHT_OF, 8388613);
            adContainer.closeArea.setLayoutParams(areaParams);
            adContainer.closeArea.addView(adContainer.closeButton);
            RelativeLayout.LayoutParams contentParams;
            if (!adContainer.isFeatureSet("mraidAd") && !adContainer.isFeatureSet("vastAd")) {
                contentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                contentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            // Without a "margins" option, the ad content is inset by closeSize on every side,
            // which leaves room for the close control.
            if (!adContainer.iOptions.containsKey("margins")) {
                contentParams.setMargins(closeSize, closeSize, closeSize, closeSize);
            }
            adContainer.rootView.setLayoutParams(contentParams);
            if (adContainer.isFeatureSet("closeButton")) {
                // With an appearance delay, a ViewAttacher is posted to show the close area later,
                // and closeAd removes that callback. Otherwise the close timer starts now and the
                // area is added immediately.
                if (adContainer.iOptions.containsKey("closeButtonAppearanceDelay")) {
                    Container.ViewAttacher attacher = adContainer.attacher = adContainer.new ViewAttacher(null);
                    adContainer.layout.postDelayed(attacher,
                            adContainer.iOptions.get("closeButtonAppearanceDelay").intValue());
                } else {
                    adContainer.startCloseTimer();
                    adContainer.layout.addView(adContainer.closeArea, 1);
                }
            }
        }

        // If JavaScript was turned off, it is re-enabled and the page is reloaded. isReloading
        // stops that reload from being reported as a new preload success.
        if (!webView.getSettings().getJavaScriptEnabled()) {
            webView.getSettings().setJavaScriptEnabled(true);
            isReloading = true;
            webView.reload();
        }
        // These three calls go to the page's mraidController in order: viewableChange [true],
        // stateChange ["default"], then ready with no arguments.
        setViewable(true);
        setContainerState("default");
        triggerEvent("ready", new JSONArray());
        // Both values are in seconds, converted to ms, with defaults of 0 and 5.
        int delayedFireDuration = this.data.optInt("xButtonAfter", 0) * 1000;
        int delayExposureDuration = this.data.optInt("xButtonCountdown", 5) * 1000;
        if (isAd) {
            int closeAfter = delayedFireDuration + delayExposureDuration;
            int autoCloseAfter = this.data.optInt("autoClose", 0) * 1000;
            // An autoClose of 0 or absent means no auto-close. For example, with xButtonAfter 2,
            // xButtonCountdown 5 and autoClose 6: closeAfter is 7000, and 6000 ≤ 7000, so the ad
            // closes at 8000 ms.
            if (autoCloseAfter > 0) {
                // Auto close only after the close button has become available
                if (isAd && autoCloseAfter <= closeAfter) {
                    autoCloseAfter = closeAfter + 1000;
                }
                // Posted on the web view, so it is cancelled by closeAd and by a web-URL click in
                // ExternalUrlClickListenerImpl.
                this.webView.postDelayed(closeAdRunnable, autoCloseAfter);
            }
        }
    }

    @Override
    public void callImpBeacon() {
        // optString returns an empty string when "imp" is missing, so the length check skips the
        // beacon in that case.
        String imp = this.data.optString("imp");
        if (imp.length() > 0) {
            AdUnit.callBeacon(imp);
            Log.d("io.display.sdk.ads", "calling impression beacon: " + imp);
        }
    }

    public void callMetricTracking(String metrics) {
        String imp = this.data.optString("imp");
        if (imp != null) {
            // For example, metrics "adLoad" gives the imp URL followed by "&metric=adLoad" as the
            // beacon.
            StringBuilder builder = new StringBuilder(imp);
            imp = builder
                    .append("&metric=")
                    .append(metrics)
                    .toString();
            Log.d("io.display.sdk.ads", "calling " + metrics + " metric beacon on " + imp);
            AdUnit.callBeacon(imp);
        }
    }

    public void closeAd() {
        // Without an activity, nothing is done: timers and the auto-close callback are left in
        // place.
        if (activity != null) {
            if (this.webView != null && closeAdRunnable != null) {
                // Removing the pending callback first keeps the auto-close from firing after a
                // manual close.
                this.webView.removeCallbacks(closeAdRunnable);
                closeAdRunnable = null;
            }
            if (this.container != null) {
                if (this.container.closeTimer != null) {
                    this.container.closeTimer.cancel();
                    this.container.closeTimer = null;
                }
                if (this.container.layout != null) {
                    // Drops a pending ViewAttacher so the close area is not attached after the ad
                    // has closed.
                    this.container.layout.removeCallbacks(this.container.attacher);
                }
            }
            this.activity.finish();
        }

    }

    @Override
    public void preload() {
        // Resetting these flags lets the same instance be preloaded again. The page-finished
        // listener reads fallbackTriggered.
        loaded = false;
        fallbackTriggered = false;
        mraidEnvCreated = false;

        // The application context from the Controller singleton is used for the container and web
        // view.
        Context con = Controller.getInstance().context.getApplicationContext();

        container = new Container(con);
        try {
            webView = new CustomWebView(con);
            webView.setPadding(0, 0, 0, 0);
            FrameLayout parentDummyLayout
                    = new FrameLayout(con);
            FrameLayout.LayoutParams layoutParams
                    = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );

            webView.setLayoutParams(layoutParams);
            parentDummyLayout.addView(webView);
            parentDummyLayout.setLayoutParams(new FrameLayout
                    .LayoutParams(
                    data.optInt("w"),
                    getHeight()
            ));
            container.rootView = parentDummyLayout;

            // Fires on every page finish. The first load broadcasts success, while a reload
            // started by showAd only clears isReloading.
            webView.pageFinishedListeners.add(new CustomWebView.PageFinishedListener() {
                @Override
                public void onPageFinished() {
                    if (!fallbackTriggered && !isReloading) {
                        broadcastPreloadSuccess();
                    }
                    if (isReloading) {
                        isReloading = false;
                    }
                }
            });

            // An empty "<html/>" document is loaded when the ad data has no markup.
            String markup = data.optString("markup", "<html/>");

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setLoadWithOverviewMode(true);

            this.state = "loading";
            this.mraidProperties = new JSONObject();

            try {
                this.mraidProperties.put("allowOrientationChange", true);
                this.mraidProperties.put("forceOrientation", "none");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            webView.mraidAd = this;
            // new Handler() binds to the calling thread's Looper, so preload must run on a thread
            // that has one. The same handler is shared by the web view and the bridge.
            Handler mraidHandler = webView.mraidHandler = new Handler();
            // Exposes MraidAdController to page JavaScript under the name "mraidHostBridge".
            webView.addJavascriptInterface(new MraidAdController(mraidHandler, this), "mraidHostBridge");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("file:///android_asset/",
                    ScriptInjector.injectScriptContentIntoHtml(OmController.getInstance().omidScript, markup),
                    "text/html", "utf-8", null);
            callMetricTracking("adLoad");
            // Created last, so it stays null if any earlier step throws.
            closeAdRunnable = new CloseAdRunnable();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller gets no error and the remaining
            // steps are skipped.
            e.printStackTrace();
        }
    }

    public void setContainerState(String state) {
        // Stores the state and sends it to the page as a stateChange event.
        this.state = state;
        triggerEvent("stateChange", (new JSONArray()).put(this.state));
    }


    public void setViewable(boolean viewable) {
        this.isViewable = viewable;
        triggerEvent("viewableChange", (new JSONArray()).put(this.isViewable));
    }


    public void triggerEvent(String name, JSONArray arguments) {
        // For example, setViewable(true) evaluates: if(mraidController)
        // mraidController.triggerEvent("viewableChange",[true]); which does nothing if the page
        // has not defined mraidController.
        StringBuilder jsBuilder = new StringBuilder("if(mraidController)")
                .append(" mraidController.triggerEvent(");

        jsBuilder.append("\"").append(name).append("\"");

        String jsArguments = arguments.toString();
        jsBuilder.append(",").append(jsArguments).append(")").append(";");
        String jsCall = jsBuilder.toString();
        // The value returned by the JavaScript is read in the callback but not used.
        webView.evaluateJavascript(jsCall, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                String log = (String) value;
            }
        });
    }

    /**
     * Runnable posted with a delay by showAd to close the ad automatically.
     */
    public class CloseAdRunnable implements Runnable {

        @Override
        public void run() {
            closeAd();
        }
    }

}
