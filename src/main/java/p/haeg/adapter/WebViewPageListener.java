/*
 * Callback contract for page events; implementors get the WebView weakly and must accept a null
 * reference or a null url.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Told when an ad's WebView page has been processed, and when the page was reset to blank.
 */
public interface WebViewPageListener {
    void onPageLoaded(@Nullable WeakReference<WebView> webView, @Nullable String url, boolean isConsoleMessage);

    void onReset();
}
