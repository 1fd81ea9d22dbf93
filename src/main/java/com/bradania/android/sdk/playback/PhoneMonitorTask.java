/*
 * Runs a dedicated looper thread that registers a ServiceSignalListener on the default
 * TelephonyManager for service-state and signal-strength updates. The caller owns the collections
 * the listener fills. The task keeps only the last seen generation and the last hashes used to
 * skip repeated values. It exposes these through static accessors so the listener can read and
 * update them.
 */
package com.bradania.android.sdk.playback;

import android.content.Context;
import android.os.Looper;

import com.bradania.android.sdk.cell.CellSignalCollector;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.ArrayList;
import java.util.HashMap;

class PhoneMonitorTask implements Runnable {
    final Context context;
    /**
     * Receives previous|current generation strings appended by the listener on each transition.
     */
    final ArrayList changes;
    /**
     * Keyed by the callback's millisecond timestamp, so two changes within the same millisecond
     * keep only the later string.
     */
    final HashMap serviceStates;
    final CellSignalCollector collector;
    final HashMap signalStrengths;
    private String lastServiceHash;
    private String lastSignalHash;
    /**
     * Null until the first service-state callback, so the listener records no transition from that
     * first callback.
     */
    private String lastOperator;

    public static String getLastOperator(PhoneMonitorTask task) {
        return task.lastOperator;
    }

    public static String getLastServiceHash(PhoneMonitorTask task) {
        return task.lastServiceHash;
    }

    public static String getLastSignalHash(PhoneMonitorTask task) {
        return task.lastSignalHash;
    }

    public static String setLastOperator(PhoneMonitorTask task, String operator) {
        return task.lastOperator = operator;
    }

    public static String setLastServiceHash(PhoneMonitorTask task, String hash) {
        return task.lastServiceHash = hash;
    }

    public static String setLastSignalHash(PhoneMonitorTask task, String hash) {
        return task.lastSignalHash = hash;
    }

    public PhoneMonitorTask(Context context, ArrayList changes, HashMap serviceStates, CellSignalCollector collector, HashMap signalStrengths) {
        this.context = context;
        this.changes = changes;
        this.serviceStates = serviceStates;
        this.collector = collector;
        this.signalStrengths = signalStrengths;
        this.lastSignalHash = "";
        this.lastServiceHash = "";
        this.lastOperator = null;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The listener must be created after Looper.prepare, because PhoneStateListener binds to
        // the calling thread's looper. loop() then blocks this thread for as long as callbacks
        // keep arriving.
        Looper.prepare();
        NetworkIdentity.setPhoneStateListener(new ServiceSignalListener(this));
        // LISTEN_SERVICE_STATE | LISTEN_SIGNAL_STRENGTHS
        SubscriptionHelper.getInstance().getDefaultTelephonyManager(this.context).listen(NetworkIdentity.getPhoneStateListener(), 257);
        Looper.loop();
    }
}
