/*
 * Builds the ongoing notification that foreground workers show, creating its low-importance
 * channel the first time it is needed.
 */
package com.bradania.android.sdk.diagnostics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * The low-priority notification the SDK's workers show while they run in the foreground.
 */
public final class ForegroundNotifier {
    /**
     * Every notification built here uses this channel id; changing it makes a new channel on the
     * next call.
     */
    private static final String CHANNEL_ID = "bradania_sdk_measurements";

    private ForegroundNotifier() {
    }

    public static Notification createNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing and the manager exists; with a null
        // manager a notification is still built for this channel id.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Network measurements",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the user from swiping the notification away while the worker runs, and low
        // priority and importance keep it silent.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("Network measurement")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .build();
    }
}
