// Stand-in for the Unity Ads SDK's own WebView (not served here): a plain Android WebView.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
