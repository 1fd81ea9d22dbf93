/*
 * Extracts a trimmed referrer token from ReferrerInfo and returns null for null info or blank
 * text; when asked, it also saves the token to SharedPreferences.
 */
package com.tappx.ads;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Takes the token out of an install referrer: the referrer text itself, or null when there is
 * none. A stored token is kept in the preferences.
 */
public class ResponseParser {
    private static final String KEY_TOKEN = "tappx_ir_token";

    private final SharedPreferences preferences;

    public ResponseParser(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String parse(ReferrerInfo info, boolean store) {
        String token = info != null ? info.getReferrer() : null;
        // The blank check runs on the trimmed text, so "   " returns null, while "  abc " goes on
        // and becomes "abc".
        if (token == null || TextUtils.isEmpty(token.trim())) {
            return null;
        }
        token = token.trim();
        if (store) {
            // apply writes to disk asynchronously, but a read through the same SharedPreferences
            // right afterwards already sees the token.
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
