/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.tappx.ads;

import android.util.Log;

/**
 * Debug messages of the SDK's views.
 */
public class DebugLog {
    public static void log(String message) {
        Log.d("Tappx", message);
    }
}
