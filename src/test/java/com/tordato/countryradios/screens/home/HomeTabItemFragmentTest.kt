package com.tordato.countryradios.screens.home

import android.content.ComponentName
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.MediaGridAdapter
import app.preference.dialog.UserPrefs
import appstate.AppInfo
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.nationals.NationalsFragment
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class HomeTabItemFragmentTest {

    companion object {
        private var server: CatalogServer? = null

        @BeforeClass @JvmStatic
        fun startCatalog() {
            server = CatalogServer.start(Paths.get(HomeTabItemFragmentTest::class.java.getResource("/standin/catalog.json")!!.toURI()), 0)
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server!!.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopCatalog() {
            server?.stop()
            server = null
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }

    /** The first nationals tab opens on the empty bundled catalog and lists its stations once the sync has updated it; the list button relays it out. */
    @Test
    fun firstNationalsTabListsTheStationsOfTheCatalogUpdate() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = BaseApplication.getInstance()
        runBlocking { AppInfo.waitForConfig(30_000) }
        // The device's network says Portugal, the catalog's country 1.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("pt")
        UserPrefs.recalculateCountryCode()
        // The device token the splash gets; the home tabs are asked with it.
        UserPrefs.deviceToken = DataProviderApi.fetchDeviceToken(AppInfo.appCodename, "1.0")!!.get().deviceToken

        val nationals = openNationals()
        fun firstTabTitles(): List<String>? {
            shadowOf(Looper.getMainLooper()).idle()
            val tab = nationals.childFragmentManager.fragments.filterIsInstance<HomeTabItemFragment>().firstOrNull()
            if (tab?.view == null || tab.binding.pbLoading.visibility == android.view.View.VISIBLE) return null
            return (tab.binding.rvList.adapter as MediaGridAdapter).getContentItems().map { (it as BrowsableItem).title }
        }
        var titles: List<String>? = null
        for (i in 0 until 1500) { titles = firstTabTitles(); if (titles != null) break; Thread.sleep(20) }
        assertEquals(emptyList<String>(), titles)

        Robolectric.buildService(APISyncService::class.java).create().startCommand(0, 1)
        for (i in 0 until 1500) { titles = firstTabTitles(); if (!titles.isNullOrEmpty()) break; Thread.sleep(20) }
        // The catalog's top tab: Portugal's visible radios, not Spain's or the hidden one.
        assertEquals("Top", nationals.requireView().findViewById<TabLayout>(R.id.cr_home_tabs)!!.getTabAt(0)!!.text)
        assertEquals(listOf("Jazz Porto", "Noticias Norte"), titles)

        // The list button turns the open tab's grid into rows (with subtitles).
        val rows = nationals.childFragmentManager.fragments.filterIsInstance<HomeTabItemFragment>().first().binding.rvList
        assertNull(rows.getChildAt(0).findViewById<View>(R.id.subtitle_view))
        nationals.requireView().findViewById<View>(R.id.ib_listing_type_list)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(rows.getChildAt(0).findViewById<View>(R.id.subtitle_view))
    }

    /** In grid mode (the default) the list button is the one to tap: fully opaque and enabled; the grid button is dimmed and disabled. */
    @Test
    fun gridModeShowsTheListButtonOpaqueAndTheGridButtonDimmed() {
        shadowOf(Looper.getMainLooper()).idle()
        val view = openNationals().requireView()
        val list = view.findViewById<View>(R.id.ib_listing_type_list)!!
        val grid = view.findViewById<View>(R.id.ib_listing_type_grid)!!
        assertEquals(1f, list.alpha, 0f)
        assertTrue(list.isEnabled)
        assertEquals(0.25f, grid.alpha, 0f)
        assertFalse(grid.isEnabled)
    }

    /** Opens the main graph's start screen, the nationals, in a navigation host, with the media service left unbound. */
    private fun openNationals(): NationalsFragment {
        val app = BaseApplication.getInstance()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.setGraph(R.xml.main_graph)
        shadowOf(Looper.getMainLooper()).idle()
        return host.childFragmentManager.fragments.single() as NationalsFragment
    }
}
