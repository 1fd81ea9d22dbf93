/*
 * Exposes close and open to page scripts through @JavascriptInterface and forwards each call to
 * the MraidAd on the given handler's thread.
 */
package io.display.sdk.ads.components;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The "mraidHostBridge" object that an HTML ad's scripts call; calls run on the ad's handler.
 */
public class MraidAdController {

    public interface MraidAd {
        void closeAd();
        void redirect(String url);
    }

    public final Handler handler;
    public final MraidAd ad;

    public MraidAdController(Handler handler, MraidAd ad) {
        this.handler = handler;
        this.ad = ad;
    }

    @JavascriptInterface
    public void close() {
        // WebView calls JavaScript interface methods on a background thread, so the work is posted
        // to the handler rather than run here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.closeAd();
            }
        });
    }

    @JavascriptInterface
    public void open(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.redirect(url);
            }
        });
    }
}
