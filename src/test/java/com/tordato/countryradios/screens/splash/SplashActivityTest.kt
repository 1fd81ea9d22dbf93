/*
 * Drives the app from its launcher entry to the main screen under Robolectric. The first test
 * checks that the launcher intent targets SplashActivity, pumps the main looper while collecting
 * started activities until one targets MainActivity, then builds MainActivity from that intent and
 * inspects its bottom bar and current navigation destination. The second test builds MainActivity
 * directly under a tablet smallest-width qualifier. Both tests declare MediaService2 unbindable
 * before building MainActivity, so no media connection is made during setup.
 */
package com.tordato.countryradios.screens.splash

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import com.garlano.ituner.media.service2.MediaService2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.screens.main.MainActivity
import java.time.Duration
import navigation.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherSplashOpensTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test if the package has no launch intent; the next line requires the
        // manifest's launcher activity to be SplashActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()

        // The start work runs on background threads (real time, up to 30 s here); the splash then
        // starts the main screen. The notification permission request comes first on SDK 33+.
        var main: Intent? = null
        var rounds = 0
        // rounds++ is post-increment, so the loop runs at most 300 rounds. Each round advances
        // looper time by 200 ms and then sleeps 100 ms of real time so the background work can
        // progress.
        while (main == null && rounds++ < 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            var next: Intent? = shadowOf(app).nextStartedActivity
            // Drains every activity started so far, skipping any that does not target
            // MainActivity, and stops at the first that does.
            while (next != null && main == null) {
                if (next.component?.className == MainActivity::class.java.name) main = next
                next = shadowOf(app).nextStartedActivity
            }
            if (main == null) Thread.sleep(100)
        }
        assertNotNull(main)

        // No player service runs here: the screens' media browsers find it unbindable.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // MainActivity is built from the captured intent, so whatever the splash put in it reaches
        // the activity; the unbindable declaration must come before setup.
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = activity.findViewById<BottomNavigationView>(ViewIds.bottomNavigation)!!
        assertEquals(View.VISIBLE, bar.visibility)
        // On a phone the first destination shown is the nationals tab.
        assertEquals(ViewIds.navNationals, activity.findNavController(ViewIds.navHostFragment).currentDestination!!.id)
        // Phones have no podcasts tab.
        assertNull(bar.menu.findItem(ViewIds.navPodcasts))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletMainScreenHasThePodcastsTab() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // sw600dp gives a smallest width of 600dp, the configuration under which the podcasts tab
        // is expected.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = controller.get().findViewById<BottomNavigationView>(ViewIds.bottomNavigation)!!
        assertNotNull(bar.menu.findItem(ViewIds.navPodcasts))
        // Takes the activity through pause, stop and destroy so its teardown also runs without
        // error.
        controller.pause().stop().destroy()
    }
}
