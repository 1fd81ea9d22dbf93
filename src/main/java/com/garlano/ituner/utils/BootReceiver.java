package com.garlano.ituner.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;

/**
 * Forwards boot-completed broadcasts to Starter and ignores every other action.
 */
public final class BootReceiver extends BroadcastReceiver {
    /**
     * Called when a broadcast is received; acts only once the boot process has been completed.
     *
     * @param context The context;
     * @param intent  The description of the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.Companion.log("onReceive() was activated with action: " + (intent != null ? intent.getAction() : null));

        String action = intent != null ? intent.getAction() : null;

        if (action != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:

                    // A null context is ignored so that Starter never receives it.
                    if (context == null) return;
                    Starter.INSTANCE.onBootCompleted(context);
                    return;
                default:
            }
        }
    }
}
