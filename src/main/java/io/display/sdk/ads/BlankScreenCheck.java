/*
 * Samples random pixels of the ad's web view drawing cache and reports one metric event saying
 * whether the view looked blank, combined with whether the fallback had been triggered.
 */
package io.display.sdk.ads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import java.util.Random;

public class BlankScreenCheck implements Runnable {

    public final InterstitialContent owner;
    public final int sampleCount;

    public BlankScreenCheck(InterstitialContent owner, int sampleCount){
        this.owner = owner;
        this.sampleCount = sampleCount;
    }

    @Override
    public void run() {
        View webView = owner.webView;

        int sampleCount = this.sampleCount;

        String eventName;
        boolean isBlank = true;
        webView.setDrawingCacheEnabled(true);


        Bitmap screen = webView.getDrawingCache();
        // With no cache bitmap or a zero-sized one, caching is switched off and nothing is
        // reported.
        if (screen == null || screen.getWidth() <= 0 || screen.getHeight() <= 0) {
            webView.setDrawingCacheEnabled(false);
            return;
        }

        int width = screen.getWidth();
        int height = screen.getHeight();

        // The fixed seed makes each run probe the same pixel positions for a given size; the first
        // draw is discarded.
        Random r = new Random(12345678);
        r.nextInt();

        for(int i = 0; i < sampleCount; i++){

            // One pixel that is not opaque black ends the scan as non-blank; with sampleCount 0
            // the screen counts as blank.
            if(screen.getPixel(r.nextInt(width), r.nextInt(height)) != Color.BLACK){
                isBlank = false;
                break;
            }
        }
        webView.setDrawingCacheEnabled(false);

        eventName =  verdict(isBlank);

        owner.callMetricTracking(eventName);
    }

    private String verdict(boolean isBlank) {
        String eventName;
        if(isBlank) {
            if (owner.fallbackTriggered) {
                eventName = "fallbackAndBlankScreen";
            } else {
                eventName = "blankScreen";
            }
        } else {
            if (owner.fallbackTriggered) {
                eventName = "fallbackAndNonBlankScreen";
            } else {
                eventName = "nonBlankScreen";
            }
        }
        return eventName;
    }
}
