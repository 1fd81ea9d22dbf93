/*
 * Schedules the SDK's alarm again when the broadcast sent after this app's own package is replaced
 * arrives.
 */
package com.bradania.android.sdk.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Workers.AlarmReceiver;

/**
 * Arms the SDK's wake-up alarm again after the app was updated, since an update clears its
 * alarms.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored, so stray broadcasts schedule nothing.
        if (intent != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            EDebug.l("UpdateReceiver::onReceive(): " + intent.getAction());
            // The application context is passed because the receiver's own context is valid only
            // during onReceive.
            AlarmReceiver.scheduleAlarm(context.getApplicationContext());
        }
    }
}
