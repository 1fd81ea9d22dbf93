// Stand-in for the Unity Ads SDK's web app holder (not served here): no ad is ever shown, so it
// holds no WebView.
package com.unity3d.services.core.webview;

public class WebViewApp {
    private static final WebViewApp CURRENT = new WebViewApp();

    public static WebViewApp getCurrentApp() {
        return CURRENT;
    }

    /**
     * Always null here; the real app returns its WebView once set up.
     */
    public WebView getWebView() {
        return null;
    }
}
