/*
 * Checks how the app handles deep links in three ways. It tests the isPreferencesDestination route
 * check. It follows a station link through the manifest to SplashActivity and on to MainActivity,
 * which asks the player to play. It also opens home links that select a tab on NationalsFragment.
 * Each test gets its own local catalog server and a freshly updated database, and idleUntil
 * advances the main looper while background loads run.
 */
package com.tordato.countryradios.screens.main

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.media.MediaBrowserServiceCompat
import androidx.navigation.NavDestination
import androidx.viewpager2.widget.ViewPager2
import app.application.BaseApplication
import app.home.HomeTabsViewModel
import app.preference.dialog.UserPrefs
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.nationals.NationalsFragment
import com.tordato.countryradios.screens.splash.SplashActivity
import java.nio.file.Paths
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerState
import standin.catalog.CatalogServer
import uistate.UiState

@RunWith(RobolectricTestRunner::class)
class MainDeeplinksTest {

    /**
     * Per test rather than per class: started in startCatalog and stopped in stopCatalog.
     */
    private var server: CatalogServer? = null
    /**
     * A getter, so it reads the current application on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startCatalog() {
        shadowOf(Looper.getMainLooper()).idle()
        server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server!!.baseUrl())
        DataProviderApi.requestDatabaseUpdate(BaseApplication.getInstance().database, 1L, "countryradios", "1.0", "pt_PT")
    }

    @After
    fun stopCatalog() {
        server?.stop()
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
    }

    /**
     * Gives up silently after 30 seconds, leaving the caller's next assertion to report the
     * timeout. Each round advances the paused main looper by 200 ms and sleeps 20 ms of real time.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    @Test
    fun onlyARouteWithThePreferencesTabCountsAsPreferences() {
        val preferences = NavDestination("fragment").apply { route = "main/tab_preferences" }
        val home = NavDestination("fragment").apply { route = "main/tab_home" }
        // Only the route with the preferences tab counts. A home route, a destination without any
        // route and null are all rejected.
        assertTrue(isPreferencesDestination(preferences))
        assertFalse(isPreferencesDestination(home))
        assertFalse(isPreferencesDestination(NavDestination("fragment")))
        assertFalse(isPreferencesDestination(null))
    }

    @Test
    fun aStationLinkFromOutsideOpensTheSplashAndTheMainScreenPlaysTheStation() {
        // Clears a request left by an earlier test, so only this link can satisfy the wait below.
        PlayerState.setPlayRequested(false)
        // Robolectric binds no service by itself: the app's media browsers get the media service.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // Android resolves the link through the manifest's intent filters.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("countryradios://radio/101")).addCategory(Intent.CATEGORY_BROWSABLE)
        // single() fails unless exactly one activity takes the link.
        val target = app.packageManager.queryIntentActivities(link, 0).single().activityInfo
        assertEquals(SplashActivity::class.java.name, target.name)
        // Setting the class name makes the intent explicit to the resolved activity, the way the
        // system would start it.
        Robolectric.buildActivity(SplashActivity::class.java, link.setClassName(app, target.name)).setup()

        var main: Intent? = null
        idleUntil {
            // Drains the queue of started activities, skipping every intent not for MainActivity,
            // until the MainActivity intent turns up.
            var next = shadowOf(app).nextStartedActivity
            while (next != null && main == null) {
                if (next.component?.className == MainActivity::class.java.name) main = next
                next = shadowOf(app).nextStartedActivity
            }
            main != null
        }
        assertEquals(Uri.parse("countryradios://radio/101"), main!!.data)

        // The intent the splash started is replayed unchanged into MainActivity.
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        idleUntil { PlayerState.isPlayRequested }
        // The main screen asked the player for the station and dropped the link, so it plays once.
        assertTrue(PlayerState.isPlayRequested)
        assertNull(activity.intent.data)
    }

    @Test
    fun aHomeLinkSelectsItsTabOnTheNationalsScreen() {
        // The home tabs are asked for with this device token.
        UserPrefs.deviceToken = "test-device"
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // The stand-in's home tabs are the top, near-me and podcasts tabs; the link names a tab's key,
        // and a key no tab has keeps the first tab.
        assertEquals(2, openHomeLink("PODCASTS"))
        assertEquals(0, openHomeLink("NO_SUCH_TAB"))
    }

    /** Opens the main screen on a home link and returns the home tab selected once the tabs have read and cleared it. */
    private fun openHomeLink(key: String): Int {
        // An explicit intent straight to MainActivity, so home links don't pass through the splash
        // here.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("countryradios://home/$key")).setClass(app, MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // The nav host is one of the activity's fragments and NationalsFragment is one of its
        // children. single() requires exactly one.
        val nationals = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<NationalsFragment>().single()
        // A provider keyed to the NationalsFragment returns the HomeTabsViewModel instance stored
        // for that owner.
        val tabs = ViewModelProvider(nationals)[HomeTabsViewModel::class.java].state
        // Waits until the tab list has left Loading, either as Success or as an error.
        idleUntil { tabs.value !is UiState.Loading }
        // The link is read and cleared in the step that lists the tabs: a crash there ends their load in an error.
        assertTrue("${tabs.value}", tabs.value is UiState.Success)
        val pager = activity.findViewById<ViewPager2>(R.id.cr_home_view_pager)!!
        // All three tabs from the catalog are in the pager.
        assertEquals(3, pager.adapter!!.itemCount)
        return pager.currentItem
    }
}
