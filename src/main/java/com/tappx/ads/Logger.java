/*
 * Sends the SDK's debug messages to Android's log under one fixed tag, with or without an
 * exception's stack trace.
 */
package com.tappx.ads;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
public class Logger {
    private static final String TAG = "Tappx";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message, Exception e) {
        Log.d(TAG, message, e);
    }
}
