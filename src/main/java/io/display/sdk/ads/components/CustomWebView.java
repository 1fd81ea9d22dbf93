/*
 * A WebView whose client passes page-finished events to a list of listeners. Every navigation is
 * sent to a single external-click listener instead of loading in the view. It also holds mraidAd
 * and mraidHandler fields, which nothing here reads.
 */
package io.display.sdk.ads.components;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * The web view of an HTML ad: tells when a page has finished and hands link clicks out.
 */
public class CustomWebView extends WebView {

    public interface ExternalUrlClickListener {
        void onExternalUrlClick(String url);
    }

    public interface PageFinishedListener {
        void onPageFinished();
    }

    public ArrayList<PageFinishedListener> pageFinishedListeners = new ArrayList<>();
    public ExternalUrlClickListener externalUrlClickListener;
    public MraidAdController.MraidAd mraidAd;
    public Handler mraidHandler;

    public CustomWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A copy is iterated, so a listener may add or remove listeners while being
                // notified.
                for (PageFinishedListener listener : new ArrayList<>(pageFinishedListeners)) {
                    listener.onPageFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (externalUrlClickListener != null) {
                    externalUrlClickListener.onExternalUrlClick(url);
                }
                // Returning true tells the WebView not to load the URL itself, so links never
                // navigate inside the ad, even when no listener is set.
                return true;
            }
        });
    }

    public void setExternalUrlClickListener(ExternalUrlClickListener listener) {
        externalUrlClickListener = listener;
    }
}
