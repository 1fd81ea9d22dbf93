package com.garlano.ituner.media.service2

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.application.activities.AlarmActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A fired alarm's service goes foreground at once with the full-screen alarm notification that
 * opens the alarm screen.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {

    @Test
    fun alarmServicePostsTheFullScreenAlarmNotification() {
        // The alarm service connects to the media service as its browser; bind it to the real one.
        val app = RuntimeEnvironment.getApplication()
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))

        val service = Robolectric.buildService(AlarmService::class.java).create().get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(35, shadowOf(service).lastForegroundNotificationId)
        assertEquals(Notification.CATEGORY_ALARM, notification.category)
        assertEquals(AlarmActivity::class.java.name,
            shadowOf(notification.fullScreenIntent).savedIntent.component!!.className)
    }
}
