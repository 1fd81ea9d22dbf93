/*
 * Posts a recent-content notification for four stations and checks the pending intent for the
 * second one. It then replays that intent's data and extras into MainActivity and waits until the
 * media service's session carries station 101. The MediaService2Test fixture serves the station
 * and binds the service, and the session metadata is read with MiniPlayerFragmentTest's reflection
 * helper.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.application.BaseApplication
import app.dataprovider.entity.Radio
import app.events.RadioItem
import com.garlano.ituner.media.service2.MediaService2Test
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragmentTest
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecentContentNotifierTest {

    /**
     * Builds a RadioItem whose name and second string come from the id, for example 11 gives
     * "Radio 11" and "radio-11".
     */
    private fun radio(id: Long) = RadioItem(Radio(id, 0L, "Radio $id", "radio-$id", true, false, false, "", "", "", 1L))

    private val streams = MediaService2Test()

    @After
    fun tearDown() = streams.tearDown()

    @Test
    fun suggestionsArePostedAndATapPlaysTheStation() {
        val app = RuntimeEnvironment.getApplication()
        streams.serveStation()
        val station = RadioItem.findRadioById(BaseApplication.getInstance().database, 101L)!!
        // station, found in the database as 101, is the second of the four, which matches position
        // 2 in the pending intent below.
        RecentContentNotifier.showNotification(app, "com.tordato.radios.at", radio(11), station, radio(13), radio(14))

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // All four suggestions go into a single notification.
        assertEquals(1, manager.allNotifications.size)
        // The second station's tap goes to the splash screen with the station's deep link.
        val tap = shadowOf(RecentContentNotifier.createRadioPendingIntent(app, 2, PendingTarget.UriTarget(101))).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("countryradios://radio/101", tap.dataString)
        assertEquals(2, tap.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))

        // The splash hands the link and extras on to the main screen, which has the media service
        // play the station.
        val media = streams.bindService()
        // Does what the splash does with the tap: MainActivity receives the deep link as its data
        // and the position extra unchanged.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(tap.data).putExtras(tap.extras!!)).setup()
        // The media service takes the station up (a station reaching PLAYING is MediaService2Test's).
        val deadline = System.currentTimeMillis() + 30_000
        // Polls for up to 30 seconds. A new MiniPlayerFragmentTest is created only to call its
        // instance helper.
        while (MiniPlayerFragmentTest().sessionMetadata(media)?.description?.mediaId != "Radio:101" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertEquals("Jazz Porto", MiniPlayerFragmentTest().sessionMetadata(media)?.description?.title?.toString())
    }
}
