/*
 * Boots the app the way the launcher would and saves a picture of the first screen with stations.
 * The catalog server is started once for the class from a JSON file on the test classpath, and its
 * URLs and secret go into system properties named by the API client classes. The run then follows
 * the splash to MainActivity, binds the media service, runs any catalog sync the screen starts,
 * waits for the first list to fill and draws the decor view into a PNG.
 */
package com.tordato.countryradios

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsApi
import com.google.gson.JsonParser
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.catalog.CatalogServer

/**
 * The start command (not a test of the normal run: surefire picks only *Test classes):
 * `mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreenshot=start.png`
 * boots the app as Android does (the Application named in the manifest, the LAUNCHER activity,
 * on to the main screen) against the catalog stand-in on loopback, and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    /**
     * Class-wide, so the server runs once for all test methods and stops after them.
     */
    companion object {
        private var server: CatalogServer? = null

        @BeforeClass
        @JvmStatic
        fun startCatalog() {
            // The same JSON file gives both the data served and the metadata secret.
            val data = Paths.get(StartApp::class.java.getResource("/standin/catalog.json")!!.toURI())
            // Port 0 takes a free port, which baseUrl reports.
            server = CatalogServer.start(data, 0).also {
                // Set in the class-wide setup, before the test's app starts.
                System.setProperty(DataProviderApi.BASE_URL_PROPERTY, it.baseUrl())
                // The now-playing metadata API and the track search: the stand-in, with its secret.
                System.setProperty(ApiClient.BASE_URL_PROPERTY, it.baseUrl() + "api/")
                System.setProperty(ApiClient.SECRET_PROPERTY, JsonParser.parseString(data.toFile().readText()).asJsonObject.get("metadata_secret").asString)
                System.setProperty(AppleSongsApi.BASE_URL_PROPERTY, it.baseUrl())
            }
        }

        @AfterClass
        @JvmStatic
        fun stopCatalog() {
            // Null when startCatalog failed before assigning it, so stop is skipped.
            server?.stop()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The package's launcher intent must exist and name the splash screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()

        // The splash finishes its start work on background threads, then starts the main screen;
        // the notification permission request comes first on SDK 33+.
        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 30_000
        // Polls up to 30 s; each round advances the main looper 200 ms, then drains every activity
        // started so far, keeping the MainActivity intent and passing over others such as the
        // permission request.
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            var started = shadowOf(app).nextStartedActivity
            while (started != null && next == null) {
                if (started.component?.className == MainActivity::class.java.name) next = started
                started = shadowOf(app).nextStartedActivity
            }
            if (next == null) Thread.sleep(50)
        }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        // Robolectric binds no service by itself: the screens' media browser gets the media
        // service's binder, as Android would give it.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        // Registers the binder so a bind to MediaService2 by component name gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // Built from the exact intent the splash started, so its extras reach the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Waits, as a user would, until the first home tab lists stations. Robolectric runs no
        // started service by itself: the catalog sync the main screen starts is run here, and its
        // database update (after its own 10 s delay) makes the tab reload.
        val until = System.currentTimeMillis() + 60_000
        var listed = 0
        // Polls up to 60 s, draining every started service each round before counting the list.
        while (listed == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            var service = shadowOf(app).nextStartedService
            while (service != null) {
                if (service.component?.className == APISyncService::class.java.name) {
                    // Flags 0 and start id 1, as for a service's first start.
                    Robolectric.buildService(APISyncService::class.java, service).create().startCommand(0, 1)
                }
                service = shadowOf(app).nextStartedService
            }
            // The list's item count, or 0 while the view or its adapter does not exist yet.
            listed = main.window.decorView.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.itemCount ?: 0
            if (listed == 0) Thread.sleep(200)
        }
        // Gives posted layout and loading work 500 ms more of looper time before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size; with the configured qualifiers, 360 ×
        // 640 dp at xhdpi's 2x density, that is 720 × 1280 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The screenshot property picks the file, start.png in the working directory by default;
        // the absolute path is printed below.
        val file = File(System.getProperty("screenshot", "start.png")).absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
