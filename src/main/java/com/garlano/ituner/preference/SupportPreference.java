/*
 * WebView preference whose XML url is used as a format string. The constructor fills it with the
 * URL-encoded locale key of the current configuration and keeps "en_US" if encoding fails.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.locale.LocaleUtils;

public class SupportPreference extends WebViewPreference {

    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        String locale = "en_US";
        try {
            locale = URLEncoder.encode(LocaleUtils.toLocaleKey(context.getResources().getConfiguration().locale),
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            // keeps the default locale key
        }

        url = String.format(url, locale);
    }
}
