/*
 * Implementations provide a drawable resource id and two strings; default is a single shared
 * instance, built with the companion, that points at the SDK's white logo drawable.
 */
package com.zalrobex.sdk.core.domain.notification.controller

import com.zalrobex.sdk.core.R

/** What an SDK notification shows: its small icon, title and body. */
interface SdkNotificationInfo {
    val iconResourceId: Int
    val title: String
    val body: String

    companion object {
        /** The SDK logo with no text. */
        val default: SdkNotificationInfo = object : SdkNotificationInfo {
            override val iconResourceId: Int = R.drawable.sdk_notification_white_logo
            override val title: String = ""
            override val body: String = ""
        }
    }
}
