/*
 * A singleton that remembers a start time per key and, on stop, adds the whole seconds elapsed to
 * PmModeHelper's counter. Starting a key that is already running overwrites its start time. Each
 * stop removes the entry, so a second stop adds nothing.
 */
package com.bradania.android.sdk.job;

import android.content.Context;

import com.bradania.android.sdk.subscription.PmModeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long a named activity runs; the passive measurement time is added in seconds to
 * the daily counter that the passive mode is worked out from.
 */
public class UsageTracker {
    private static UsageTracker instance;

    private final Map<String, Long> startTimes = new HashMap<>();

    public static synchronized UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker();
        }
        return instance;
    }

    public synchronized void startTracking(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    /** Adds the seconds since startTracking(key); does nothing when it was not started. */
    public synchronized void stopTracking(Context context, String key) {
        Long start = startTimes.remove(key);
        if (start == null) {
            return;
        }
        // Integer division drops the fraction, so 1999 ms counts as 1 second and anything under a
        // second adds 0.
        int seconds = (int) ((System.currentTimeMillis() - start) / 1000L);
        PmModeHelper.getInstance().addCounter(context, seconds);
    }
}
