/*
 * Checks how SdkNotificationKind.get maps notification type ids to kinds. The types CoverageCustom
 * and CustomForeground fall back to Background when no info is given, and Throughput maps to its
 * own kind. Custom, when given info, builds a notification on its own channel with a fixed id.
 */
package com.zalrobex.sdk.core.domain.notification.controller

import com.zalrobex.weplansdk.SdkNotificationType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkNotificationKindTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun kindsNeedingInfoFallBackToBackgroundAndCustomBuildsItsChannelNotification() {
        assertSame(SdkNotificationKind.Background, SdkNotificationKind.get(app, SdkNotificationType.CoverageCustom.id))
        assertSame(SdkNotificationKind.Background, SdkNotificationKind.get(app, SdkNotificationType.CustomForeground.id))
        assertSame(SdkNotificationKind.Throughput, SdkNotificationKind.get(app, SdkNotificationType.Throughput.id))

        // The info comes from a Custom built directly with the default icon, a title and a text,
        // and is then passed back into get.
        val custom = SdkNotificationKind.get(app, SdkNotificationType.Custom, sdkNotificationInfo =
            SdkNotificationKind.Custom(app, SdkNotificationInfo.default.iconResourceId, "Coverage", "Measuring").sdkNotificationInfo)
                as SdkNotificationKind.Custom
        val notification = custom.appHostNotification
        // The notification built for the host is posted on the coverage_analytics channel.
        assertEquals("coverage_analytics", notification.channelId)
        assertEquals(27071987, custom.notificationId)
        assertEquals("Coverage", custom.sdkNotificationInfo.title)
    }
}
