/*
 * Picks the notification variant the SDK should show and, for the two custom variants, supplies
 * the Android notification itself. Each SdkNotificationKind carries its SdkNotificationType. The
 * singleton objects are plain markers, while CoverageCustom and Custom also expose icon, title and
 * body through SdkNotificationInfoProvider. Custom and CustomForeground are NotificationSource
 * implementations, giving a notification id and a ready Notification for the host app. Callers get
 * instances through the companion get functions, which fall back to Background whenever a variant
 * lacks the data it needs.
 */
package com.zalrobex.sdk.core.domain.notification.controller

import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.provider.Settings

import androidx.annotation.Keep

import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.DeviceStateHelper
import com.zalrobex.weplansdk.NotificationSource
import com.zalrobex.weplansdk.PendingIntentFlags
import com.zalrobex.weplansdk.SdkNotificationInfoProvider
import com.zalrobex.weplansdk.SdkNotificationType

/**
 * Kept through code shrinking so the variant classes and objects stay available by name.
 */
@Keep
sealed class SdkNotificationKind(
    internal val type: SdkNotificationType
) {
    object None: SdkNotificationKind(SdkNotificationType.None)
    object Start: SdkNotificationKind(SdkNotificationType.Start)
    object Background: SdkNotificationKind(SdkNotificationType.Background)
    object CoverageDefault: SdkNotificationKind(SdkNotificationType.CoverageDefault)
    object CoverageInfo: SdkNotificationKind(SdkNotificationType.CoverageInfo)
    object AdvancedCoverage: SdkNotificationKind(SdkNotificationType.CoverageAdvanced)

    /**
     * Only title and body are taken; the icon always comes from SdkNotificationInfo.default.
     */
    class CoverageCustom(private val title: String, private val body: String): SdkNotificationKind(SdkNotificationType.CoverageCustom), SdkNotificationInfoProvider {
        override val sdkNotificationInfo: SdkNotificationInfo = object : SdkNotificationInfo {
            override val iconResourceId: Int
                get() = SdkNotificationInfo.default.iconResourceId
            override val title: String
                get() = this@CoverageCustom.title
            override val body: String
                get() = this@CoverageCustom.body
        }
    }

    object Throughput: SdkNotificationKind(SdkNotificationType.Throughput)

    class Custom(
        private val context: Context,
        override val sdkNotificationInfo: SdkNotificationInfo
    ): SdkNotificationKind(SdkNotificationType.Custom), NotificationSource, SdkNotificationInfoProvider {

        /**
         * Wraps the three values into an anonymous SdkNotificationInfo built inline by kotlin.run,
         * so the primary constructor receives a ready info object.
         */
        constructor(
            context: Context,
            iconResourceId: Int,
            title: String,
            body: String,
        ): this(context, kotlin.run {
            // Captured under other names so the info object's own properties don't shadow them
            val infoIcon = iconResourceId
            val infoTitle = title
            val infoBody = body
            object : SdkNotificationInfo {
                override val iconResourceId: Int
                    get() = infoIcon
                override val title: String
                    get() = infoTitle
                override val body: String
                    get() = infoBody
            }
        })

        /**
         * Opens the system settings screen for this app's "coverage_analytics" channel;
         * TaskStackBuilder adds the intent with any parent activities declared for it, and request
         * code 0 is used with flags from PendingIntentFlags.getFlags.
         */
        private fun createPendingIntent(): PendingIntent? {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, "coverage_analytics")

            val intentStack = TaskStackBuilder.create(context)
            intentStack.addNextIntentWithParentStack(intent)
            return intentStack.getPendingIntent(0, PendingIntentFlags.getFlags(context))
        }

        /**
         * Fixed id shared by every Custom instance.
         */
        override val notificationId: Int = 27071987

        /**
         * Computed on every read, so each access builds a new Notification from the current info.
         */
        override val appHostNotification: Notification
            get() {
                // If loading the info's icon resource throws, the default SDK icon is used
                // instead; the elvis branch covers a null result from the platform call.
                val icon = try {
                    Icon.createWithResource(context, sdkNotificationInfo.iconResourceId) ?: Icon.createWithResource(
                        context,
                        SdkNotificationInfo.default.iconResourceId
                    )
                } catch (e:Exception) {
                    Icon.createWithResource(context, SdkNotificationInfo.default.iconResourceId)
                }
                // Hidden on the lock screen and at minimum priority; the info's title becomes the
                // summary text and its body the expanded title.
                val builder = Notification.Builder(context, "coverage_analytics")
                    .setStyle(
                        Notification.InboxStyle()
                            .setSummaryText(sdkNotificationInfo.title)
                            .setBigContentTitle(sdkNotificationInfo.body)
                    )
                    .setSmallIcon(icon)
                    .setChannelId("coverage_analytics")
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setChannelId("coverage_analytics")

                // The tap action is attached only when a PendingIntent was created; otherwise the
                // notification has no content intent.
                createPendingIntent()?.run {
                    builder.setContentIntent(this)
                }

                // When this version check holds, FOREGROUND_SERVICE_IMMEDIATE asks the system to
                // show the notification at once rather than deferring it for a foreground service.
                if (OSVersionUtils.isGreaterOrEqualThanT()){
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                }

                return builder.build()
            }
    }

    /**
     * Returns the host app's Notification instance unchanged, under the id the caller passes in.
     */
    class CustomForeground(
        override val notificationId: Int,
        private val notification: Notification
    ): SdkNotificationKind(SdkNotificationType.CustomForeground), NotificationSource {
        override val appHostNotification: Notification
            get() {
                return notification
            }
    }

    /**
     * Extras that the resolved type does not need are ignored, so callers can pass all of them.
     */
    companion object {
        /**
         * Create SdkNotificationKind by notification id (according to SdkNotificationType)
         *
         * @param id SdkNotificationId
         * @param notification Notification (only used for CustomForeground type notification id)
         */
        internal fun get(
            context: Context,
            id: Int,
            notification: Notification? = null,
            csNotificationId: Int = -1,
            sdkNotificationInfo: SdkNotificationInfo? = null,
        ): SdkNotificationKind = get(
            context = context,
            type = SdkNotificationType.getById(id),
            notification = notification,
            csNotificationId = csNotificationId,
            sdkNotificationInfo = sdkNotificationInfo
        )

        /**
         * Example: CoverageCustom with info titled "A" and bodied "B" gives CoverageCustom("A",
         * "B"); the same type with null info gives Background.
         */
        internal fun get(
            context: Context,
            type: SdkNotificationType,
            notification: Notification? = null,
            csNotificationId: Int = -1,
            sdkNotificationInfo: SdkNotificationInfo? = null,
        ): SdkNotificationKind = when (type) {
            SdkNotificationType.None -> None
            SdkNotificationType.Start -> Start
            SdkNotificationType.Background -> Background
            SdkNotificationType.CoverageDefault -> CoverageDefault
            SdkNotificationType.CoverageInfo -> CoverageInfo
            SdkNotificationType.CoverageAdvanced -> AdvancedCoverage
            SdkNotificationType.CoverageCustom -> {

                val coverageCustom = sdkNotificationInfo?.let {
                    CoverageCustom(
                        title = it.title,
                        body = it.body
                    )
                }

                coverageCustom ?: Background
            }
            SdkNotificationType.Custom -> {
                // Custom needs sdkNotificationInfo; the context is kept for building the icon and
                // the settings PendingIntent later.
                val range = sdkNotificationInfo?.let {
                    Custom(
                        context = context,
                        sdkNotificationInfo = it
                    )
                }
                range ?: Background
            }
            // Needs the host notification, and even with one, Background is returned when
            // DeviceStateHelper.shouldUseBackground(context) is true; csNotificationId defaults to
            // -1 and that value becomes the notification id.
            SdkNotificationType.CustomForeground -> {
                val range = notification?.let {
                    if (DeviceStateHelper.shouldUseBackground(context)) {
                        Background
                    } else CustomForeground(csNotificationId, it)
                }
                range ?: Background
            }
            SdkNotificationType.Throughput -> Throughput
        }
    }
}
