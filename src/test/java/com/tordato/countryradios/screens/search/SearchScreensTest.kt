package com.tordato.countryradios.screens.search

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.media.service2.MediaService2
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.BrowsableItem
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {

    private fun titles(fragment: Fragment, listId: Int): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)!!
        return (list.adapter as SearchResultsAdapter).getContentItems().map { (it as BrowsableItem).title }
    }

    /** Lets the main looper run until [done] holds, for at most about five seconds. */
    private fun await(done: () -> Boolean) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun typedQueryShowsMatchingStationsThenTheirFullResults() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = BaseApplication.getInstance()
        val database = app.database
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(database, 1L, "countryradios", "1.0", "pt_PT")

            // The screens connect to the media service as browsers; bind them to the real one.
            val media = Robolectric.buildService(MediaService2::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
                media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val host = NavHostFragment()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            val graph = host.navController.navInflater.inflate(R.xml.main_graph)
            graph.setStartDestination(R.id.searchGraph)
            host.navController.graph = graph
            shadowOf(Looper.getMainLooper()).idle()

            val search = host.childFragmentManager.fragments.single() as SearchFragment
            search.requireView().findViewById<EditText>(R.id.search_header_input)!!.setText("jazz")
            val stations = search.childFragmentManager.fragments
                .map { it as SearchResultsShortFragment }.single { it.contentType == 2 }
            await { titles(stations, R.id.results_short_list).isNotEmpty() }
            val shortTitles = titles(stations, R.id.results_short_list)
            assertTrue(shortTitles.contains("Jazz Porto"))
            assertTrue(!shortTitles.contains("Noticias Norte"))

            host.navController.navigate(SearchFragmentDirections.actionToSearchResults(2))
            await { host.childFragmentManager.fragments.singleOrNull() is SearchResultsFullFragment }
            val full = host.childFragmentManager.fragments.single() as SearchResultsFullFragment
            await { titles(full, R.id.results_full_list).isNotEmpty() }
            assertEquals(shortTitles, titles(full, R.id.results_full_list))
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }
}
