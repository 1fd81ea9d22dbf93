package com.tordato.countryradios.screens.splash

import android.content.Intent
import android.os.Looper
import com.tordato.countryradios.screens.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

// Native graphics gives this test its own sandbox, free of databases that earlier tests leave
// open in static holders (a Room database there binds a service Robolectric cannot serve).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashActivityTest {

    @Test
    fun launcherSplashOpensTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()

        // The start work runs on background threads (real time, up to 30 s here); the splash then
        // starts the main screen. The notification permission request comes first on SDK 33+.
        var main: Intent? = null
        var rounds = 0
        while (main == null && rounds++ < 300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            var next: Intent? = shadowOf(app).nextStartedActivity
            while (next != null && main == null) {
                if (next.component?.className == MainActivity::class.java.name) main = next
                next = shadowOf(app).nextStartedActivity
            }
            if (main == null) Thread.sleep(100)
        }
        assertNotNull(main)
    }
}
