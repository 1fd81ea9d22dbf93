package com.tordato.countryradios.notifications.recentcontent

import android.app.NotificationManager
import android.content.Context
import app.dataprovider.entity.Radio
import app.events.RadioItem
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecentContentNotifierTest {

    private fun radio(id: Long) = RadioItem(Radio(id, 0L, "Radio $id", "radio-$id", true, false, false, "", "", "", 1L))

    @Test
    fun suggestionsArePostedAndATapOpensTheStation() {
        val app = RuntimeEnvironment.getApplication()
        RecentContentNotifier.showNotification(app, "com.tordato.radios.at", radio(11), radio(12), radio(13), radio(14))

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, manager.allNotifications.size)
        // The second station's tap goes to the splash screen with the station's deep link.
        val tap = shadowOf(RecentContentNotifier.createRadioPendingIntent(app, 2, PendingTarget.UriTarget(12))).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("countryradios://radio/12", tap.dataString)
        assertEquals(2, tap.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))
    }
}
