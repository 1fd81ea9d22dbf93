/*
 * Schedules the SDK's alarm again when the boot-completed broadcast arrives.
 */
package com.bradania.android.sdk.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Workers.AlarmReceiver;

/**
 * Arms the SDK's wake-up alarm again after the device booted, since alarms do not survive a
 * reboot.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored, so stray broadcasts schedule nothing.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            EDebug.l("BootReceiver::onReceive(): " + intent.getAction());
            // The application context is passed because the receiver's own context is valid only
            // during onReceive.
            AlarmReceiver.scheduleAlarm(context.getApplicationContext());
        }
    }
}
