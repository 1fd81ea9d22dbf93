/*
 * Gives the send-time facts of a sync: timestamp, timezone, SDK version, the wifi and isFirehose
 * flags, and the SDK's service, notification, location, work-mode and channel state.
 */
package com.zalrobex.weplansdk;

/** When and how a sync is sent. */
public interface SyncInfo {
    long getTimestamp();

    String getTimezone();

    int getSyncSdkVersion();

    String getSyncSdkVersionName();

    boolean isWifi();

    boolean isFirehose();

    String getSecurityPatch();

    boolean isSdkServiceAvailable();

    int getSdkNotificationType();

    boolean isSdkLocationAllowAll();

    WorkMode getSdkWorkMode();

    Importance getChannelImportance();
}
