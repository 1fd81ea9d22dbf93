/*
 * A WebViewClient that forwards two callbacks to a wrapped client and otherwise acts as a plain
 * WebViewClient.
 */
package p.haeg.adapter;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * Stands in front of a WebView's own client: page starts and link handling still go to the
 * wrapped client, so the app's callbacks keep running.
 */
public class WebViewClientWrapper extends WebViewClient {

    @Nullable
    public final WebViewClient client;

    public WebViewClientWrapper(@Nullable WebViewClient client) {
        this.client = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // With no wrapped client, a page start does nothing here.
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // No wrapped client means false, so the WebView loads the URL itself.
        return client != null && client.shouldOverrideUrlLoading(view, request);
    }
}
