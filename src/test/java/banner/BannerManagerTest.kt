/*
 * Drives the main activity through start, stop and restart, and checks what its content frame
 * holds. While no network fills, the frame keeps only its own content. Once the placeholder ads
 * fill, a restart adds exactly one AdView whose ad unit is the first configuration of the app's
 * banner factory, and a stop detaches that view again. The fill switch outlives a test, so it is
 * turned off after each one.
 */
package banner

import ads.DebugFlags
import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.view.ViewGroup
import androidx.core.view.children
import com.garlano.ituner.media.service2.MediaService2
import com.google.android.gms.ads.AdView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ads.PlaceholderAds

@RunWith(RobolectricTestRunner::class)
class BannerManagerTest {

    @After
    fun noFillAgain() = PlaceholderAds.setFill(false)

    @Test
    fun theMainScreenShowsTheBannerOfTheAppsBannerFactoryWhileStarted() {
        val app = CountryRadiosApplication.getInstance()
        // Binding the media service is declared to fail, so the activities start without
        // connecting to it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // Ads turn on once the first activity has loaded the consent information (a locked app).
        Robolectric.buildActivity(Activity::class.java).setup()
        // Waits up to 10 s for the ads flag, idling the main looper every 20 ms. If the flag never
        // turns on, the loop still ends and the asserts below report the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!DebugFlags.isEnabled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val container = main.get().findViewById<ViewGroup>(R.id.contentFrame)!!

        // No fill from every network of the factory: the screen carries on with its content only.
        assertEquals(1, container.childCount)

        // The next start gets the placeholder banner, in the main screen's container, until stop.
        main.stop()
        PlaceholderAds.setFill(true)
        main.restart()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the restart added no banner or more than one.
        val banner = container.children.filterIsInstance<AdView>().single()
        assertEquals(app.adsManager.bannerFactory.configurations.first().adUnitId, banner.adUnitId)
        main.stop()
        // A null parent shows that the stop removed the banner from the container.
        assertNull(banner.parent)
    }
}
