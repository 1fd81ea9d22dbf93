/*
 * Loads the URL held by a WebViewPreference into a web view inside a preference dialog. A progress
 * bar stays visible until the page finishes. onBindDialogView finds both views in the dialog
 * layout, enables JavaScript and starts the load. The shared webViewClient hides the bar in
 * onPageFinished. HelpDialog reuses this setup and adds its own buttons.
 */
package app.preference.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.preference.WebViewPreference;

import app.ui.styles.ViewIds;

public class WebViewPreferenceDialog extends PreferenceDialogFragmentCompat {
    public ProgressBar progressBar;

    public static WebViewPreferenceDialog newInstance(String key) {
        WebViewPreferenceDialog fragment = new WebViewPreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Kept in a field so the client's callback can reach it. The callback skips hiding while
        // the field is still null.
        progressBar = view.findViewById(ViewIds.progress_bar);

        WebViewPreference preference = ((WebViewPreference) getPreference());

        WebView webView = view.findViewById(ViewIds.web_view);

        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(preference.getUrl());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    /**
     * The client reads progressBar when the callback fires, not when the client is created, so it
     * acts on whichever bar was bound most recently.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };


}
