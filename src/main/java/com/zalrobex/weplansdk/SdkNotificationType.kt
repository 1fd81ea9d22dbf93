/*
 * Maps stored integer ids to notification kinds, and declares what a notification needs in order
 * to be posted by the host app or to supply its own content.
 */
package com.zalrobex.weplansdk

/** The kinds of notification the SDK can run under, by id. */
enum class SdkNotificationType(val id: Int) {
    /**
     * getById matches on these ids, so each must stay unique; with a duplicate, the first constant
     * in declaration order would always win.
     */
    None(0), Start(1), Background(2), CoverageDefault(3), CoverageInfo(4), CoverageAdvanced(5),
    CoverageCustom(6), Throughput(7), Custom(8), CustomForeground(9);

    companion object {
        /** An unknown id is the background kind. */
        fun getById(id: Int): SdkNotificationType = values().firstOrNull { it.id == id } ?: Background
    }
}

/** A notification the host app posts for the SDK, under its id. */
interface NotificationSource {
    val notificationId: Int
    val appHostNotification: android.app.Notification
}

/** A notification kind that carries its own icon, title and body. */
interface SdkNotificationInfoProvider {
    val sdkNotificationInfo: com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
}
