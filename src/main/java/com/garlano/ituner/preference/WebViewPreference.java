/*
 * Dialog preference that reads a url attribute from XML and exposes it through getUrl. It shows a
 * fixed WebView dialog layout with both buttons removed.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.ui.styles.LayoutIds;
import app.ui.styles.StyleableAttributes;

public class WebViewPreference extends DialogPreference {

    public String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                StyleableAttributes.WebViewPreference);

        // Null when the attribute is absent. SupportPreference rewrites this field after this
        // constructor returns.
        url = a.getString(StyleableAttributes.WebViewPreference_url);
        a.recycle();

        setDialogLayoutResource(LayoutIds.webViewPreference);
        setPositiveButtonText(null);
        setNegativeButtonText(null);
    }

    public String getUrl() {
        return url;
    }
}
