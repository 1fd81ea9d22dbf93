/*
 * Checks the interstitial path from the Near Me screen: adding a favourite through NearMeViewModel
 * counts a click in LtvPreferences and, when an ad has loaded, shows it and resets the count.
 * PlaceholderAds decides whether loads fill; adConfig.start loads, and stop then start makes a new
 * load after the fill setting changes.
 */
package com.tordato.countryradios

import ads.DebugFlags
import android.app.Activity
import android.os.Looper
import app.dataprovider.entity.Radio
import app.events.RadioItem
import app.media.UserContent
import com.tordato.countryradios.screens.home.nearme.NearMeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.LtvPreferences
import standin.ads.PlaceholderAds

@RunWith(RobolectricTestRunner::class)
class AdConfigTest {

    @After
    fun noFillAgain() = PlaceholderAds.setFill(false)

    @Test
    fun aFavouriteAddedOnNearMeGoesToTheInterstitialManager() {
        val app = CountryRadiosApplication.getInstance()
        // Ads turn on once the first activity has loaded the consent information (a locked app).
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Polls up to 10 s, idling the main looper every 20 ms, until DebugFlags.isEnabled turns
        // true.
        val deadline = System.currentTimeMillis() + 10_000
        while (!DebugFlags.isEnabled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val clicks = LtvPreferences(app)
        val nearMe = NearMeViewModel()
        // Only the id varies; the other constructor arguments are fixed.
        fun radio(id: Long) = RadioItem(Radio(id, 0L, "Radio $id", "radio-$id", true, false, false, "", "", "", 1L))

        // No fill: the addition counts as a click, nothing is shown, and the favourite is kept.
        app.adConfig.start(activity)
        shadowOf(Looper.getMainLooper()).idle()
        nearMe.toggleFavorite(radio(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicks.clickCount())
        // The favourite is kept even though the click led to no ad.
        assertTrue(UserContent().isSelected(radio(1)))

        // A placeholder fills the load of the next start: the next addition shows it.
        PlaceholderAds.setFill(true)
        // Restarting makes the next load run with fill switched on.
        app.adConfig.stop()
        app.adConfig.start(activity)
        shadowOf(Looper.getMainLooper()).idle()
        nearMe.toggleFavorite(radio(2))
        shadowOf(Looper.getMainLooper()).idle()
        // A shown interstitial starts the click count over.
        assertEquals(0, clicks.clickCount())
    }
}
