/*
 * BlankScreenCheck is given a web view painted a single colour and must report the right metric
 * through the ad's metric tracking. Black is reported as blank and white as not blank, and a black
 * screen after a fallback gets the combined fallback metric. Native graphics mode makes the view
 * actually draw its background, so the check has real pixels to read.
 */
package io.display.sdk.ads;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import io.display.sdk.ads.components.CustomWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlankScreenCheckTest {

    /**
     * Joins successive metrics with commas, so a second report would read "a,b"; each assertion
     * seeing a single name shows there was exactly one report.
     */
    static class RecordingAd extends InterstitialContent {
        String metric;

        RecordingAd() {
            super("p", new JSONObject(), new JSONObject());
        }

        @Override
        public void callMetricTracking(String metrics) {
            metric = metric == null ? metrics : metric + "," + metrics;
        }
    }

    /**
     * Builds a fresh ad with a 40 by 30 web view painted the given colour, sets the fallback flag,
     * runs the check directly on the test thread, and returns the metric it recorded.
     */
    private String check(int color, boolean fallback) {
        RecordingAd ad = new RecordingAd();
        ad.fallbackTriggered = fallback;
        ad.webView = new CustomWebView(RuntimeEnvironment.getApplication());
        ((View) ad.webView).setBackground(new ColorDrawable(color));
        // the web view stand-in of the test runtime ignores layout(), so its frame is set directly
        ad.webView.setRight(40);
        // The check is constructed with the ad and 50, and run synchronously.
        ad.webView.setBottom(30);
        new BlankScreenCheck(ad, 50).run();
        return ad.metric;
    }

    @Test
    public void reportsABlackRenderingAsBlankAndAnyOtherAsNot() {
        assertEquals("blankScreen", check(Color.BLACK, false));
        assertEquals("nonBlankScreen", check(Color.WHITE, false));
        assertEquals("fallbackAndBlankScreen", check(Color.BLACK, true));
    }
}
