/*
 * Identifies the client behind a sync. The temporal id, the user account and the sub id each come
 * with a long timestamp of when that value was created.
 */
package com.zalrobex.weplansdk;

/** The SDK client a sync is sent for: SDK version, client, temporal id, account and subscription. */
public interface SyncClientInfo {
    int getSdkVersion();

    String getSdkVersionName();

    String getClientId();

    String getAppUserId();

    String getTempId();

    long getTempIdTimestamp();

    String getUserAccount();

    long getUserAccountCreationTimestamp();

    String getSubId();

    long getSubIdCreationTimestamp();
}
