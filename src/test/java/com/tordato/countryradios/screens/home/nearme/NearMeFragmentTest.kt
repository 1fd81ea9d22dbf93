/*
 * Robolectric tests of the near-me tab. For the whole class, the data-provider base URL points at
 * a local catalog server. The first test gets a device token, loads the catalog into the app
 * database and fakes a coarse location in Porto. It then opens the main navigation graph and polls
 * until the near-me tab lists its stations. The second test serves a remote config that asks for
 * location permission on this tab, then checks that the request is not repeated when the activity
 * returns from the background. Both tests make any bind to the media service fail before opening
 * screens.
 */
package com.tordato.countryradios.screens.home.nearme

import android.Manifest
import android.content.ComponentName
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.application.BaseApplication
import app.home.HomeTabsAdapter
import app.preference.dialog.UserPrefs
import appstate.AppInfo
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.repositories.hometabs.HomeTabsResult
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.nationals.NationalsFragment
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class NearMeFragmentTest {

    companion object {
        /**
         * Lives for the whole class: started once before the first test and stopped after the
         * last.
         */
        private var server: CatalogServer? = null

        // The catalog stand-in is up before the Application starts, which asks it for the IP location.
        @BeforeClass @JvmStatic
        fun startCatalog() {
            // The property is set from the running server's own base URL, so it holds whatever
            // address the server took.
            server = CatalogServer.start(Paths.get(NearMeFragmentTest::class.java.getResource("/standin/catalog.json")!!.toURI()), 0)
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server!!.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopCatalog() {
            // Clearing the property as well as stopping the server keeps this URL away from later
            // test classes.
            server?.stop()
            server = null
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun nearMeTabListsTheStationsNearTheDevice() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = BaseApplication.getInstance()
        // Blocks until the app config is ready, within the given limit, before any catalog request
        // is made.
        runBlocking { AppInfo.waitForConfig(30_000) }
        // The device token the splash gets; the home tabs are asked with it.
        UserPrefs.deviceToken = DataProviderApi.fetchDeviceToken(AppInfo.appCodename, "1.0")!!.get().deviceToken
        // Fills the app database from the catalog before any screen opens, so the tab has stations
        // to look up.
        DataProviderApi.requestDatabaseUpdate(app.database, 1L, "countryradios", "1.0", "pt_PT")
        // The device is in Porto, where Jazz Porto (101) broadcasts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // These coordinates are the Porto position named above. The permission is granted first so
        // that the location can be read.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.1; longitude = -8.6 }
        )
        // Any bind to the media service now fails, so opening the screens does not bring it up.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.setGraph(R.xml.main_graph)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test unless the graph's start destination is exactly one
        // NationalsFragment.
        val nationals = host.childFragmentManager.fragments.single() as NationalsFragment
        val pager = nationals.requireView().findViewById<ViewPager2>(R.id.cr_home_view_pager)!!
        var list: RecyclerView? = null
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds in all. Each round idles the
        // main looper so that posted work and loaded results reach the UI.
        for (i in 0 until 1500) {
            shadowOf(Looper.getMainLooper()).idle()
            // A negative index means the tab list has no NEAR_ME tab yet. Once it has one, the tab
            // is selected so the pager creates its fragment.
            val tab = (pager.adapter as HomeTabsAdapter).indexOfType("NEAR_ME")
            if (tab >= 0 && pager.currentItem != tab) {
                nationals.requireView().findViewById<TabLayout>(R.id.cr_home_tabs)!!.getTabAt(tab)!!.select()
            }
            // singleOrNull yields null before the fragment exists and also when more than one is
            // present, so the loop keeps waiting in either case.
            val nearMe = nationals.childFragmentManager.fragments.filterIsInstance<NearMeFragment>().singleOrNull()
            list = nearMe?.view?.findViewById(R.id.list)
            // A missing list or adapter counts as zero items.
            if ((list?.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        // Exactly one station is expected near the given location. The !! operators fail the test
        // if the loop ended without finding the list.
        assertEquals(1, list!!.adapter!!.itemCount)
        // The near me tab is the catalog's, not the app's fallback.
        assertEquals(HomeTabsResult.Source.REMOTE, app.homeTabsRepository.cache!!.source)
    }

    /** With the location popup set for this tab, the permission is asked on the view's first resume only, not again on each return to the foreground. */
    @Test
    fun locationPermissionIsNotAskedAgainWhenTheScreenComesBack() {
        shadowOf(Looper.getMainLooper()).idle()
        // Served values take effect only after fetchAndActivate. The finally block serves an empty
        // map and activates again, so later tests do not see this setting.
        FirebaseRemoteConfig.serve(mapOf("SHOW_LOCATION_POPUP_SETTINGS" to """{"request_mode":"near_me"}"""))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        try {
            val app = BaseApplication.getInstance()
            shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
            val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            // The fragment is added directly, without navigation, so its view's first resume
            // happens here.
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, NearMeFragment()).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            // The object is kept so that the later check compares identity, not content.
            val asked = shadowOf(controller.get()).lastRequestedPermission
            assertNotNull(asked)

            // Away and back, as after the app settings screen the denial opens.
            controller.pause().stop().start().resume()
            // Idling lets anything posted on the new resume run before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertSame(asked, shadowOf(controller.get()).lastRequestedPermission)
        } finally {
            // Runs even when an assertion above fails.
            FirebaseRemoteConfig.serve(emptyMap())
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
    }
}
