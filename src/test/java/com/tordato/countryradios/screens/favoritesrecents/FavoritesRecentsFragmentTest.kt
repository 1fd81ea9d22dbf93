/*
 * Loads the catalog from a local server into the database, marks station 101 as a favourite and
 * 102 as a recent, and opens main_graph at the favourites destination inside a bare
 * FragmentActivity. FavoritesRecentsFragment hosts three child pages, and the test polls until
 * each page's list has items before checking the counts. The server and the base URL property are
 * released in finally, so a failed assertion still cleans up.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.ComponentName
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.media.UserContent
import app.preference.dialog.UserPrefs
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.events.RadioItem
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class FavoritesRecentsFragmentTest {

    @Test
    fun favoritesDestinationShowsTheSavedFavouriteAndItsPages() {
        // Drains work queued during application startup before the test changes any state.
        shadowOf(Looper.getMainLooper()).idle()
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            val app = BaseApplication.getInstance()
            // Writes the catalog into the database with the given arguments. The findRadioById
            // calls below fail on !! if a station is missing.
            DataProviderApi.requestDatabaseUpdate(app.database, 1L, "countryradios", "1.0", "pt_PT")
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("pt")
            UserPrefs.recalculateCountryCode()
            // Binding to MediaService2 fails, so the screens run without a media connection.
            shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
            UserContent().setSelected(RadioItem.findRadioById(app.database, 101L)!!, true)
            UserContent().saveSelectable(RadioItem.findRadioById(app.database, 102L)!!)

            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val host = NavHostFragment()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            val graph = host.navController.navInflater.inflate(R.xml.main_graph)
            // The start destination is changed before the graph is assigned, because assigning a
            // graph navigates straight to its start destination.
            graph.setStartDestination(R.id.navFavorites)
            host.navController.graph = graph
            // Looked up again on each call, since the child fragments only exist once navigation
            // and page creation have run. single() requires exactly one fragment in the nav host.
            val pages = { (host.childFragmentManager.fragments.single() as FavoritesRecentsFragment).childFragmentManager }
            fun count(page: Class<out Fragment>, list: Int) = pages().fragments.single { page.isInstance(it) }
                .requireView().findViewById<RecyclerView>(list)!!.adapter!!.itemCount
            // Runs up to 100 rounds of idling the main looper and sleeping 20 ms, and stops once
            // all three lists are non-empty.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (count(FavoritesFragment::class.java, R.id.resultsList) > 0 && count(RecentsFragment::class.java, R.id.resultsShortList) > 0 &&
                    count(RecommendedFragment::class.java, R.id.resultsShortList) > 0) break
                Thread.sleep(20)
            }
            assertEquals(1, count(FavoritesFragment::class.java, R.id.resultsList))
            assertEquals(1, count(RecentsFragment::class.java, R.id.resultsShortList))
            // No home tabs are cached: the recommended page falls back to the country's radios.
            assertEquals(2, count(RecommendedFragment::class.java, R.id.resultsShortList))
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }
}
