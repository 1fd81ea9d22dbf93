/*
 * Keeps one shared instance: get ignores its context and always returns that instance, and
 * currentKind always answers None.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind

/** The notification the SDK runs under. */
class NotificationController private constructor() {

    /** The SDK runs as a scheduled job (the one work mode) and posts no notification of its own. */
    fun currentKind(): SdkNotificationKind = SdkNotificationKind.None

    companion object {
        private val instance = NotificationController()

        fun get(context: Context): NotificationController = instance
    }
}
