/*
 * Drives the search flow from the real MainActivity: a MediaService2 is built and bound into the
 * application for the screens' browser connections, the home screen's search bar is clicked, and
 * the test waits until the nav host's only child is SearchFragment. The first test syncs a local
 * catalog, types a query, checks the short results, opens the full results through close_button,
 * compares titles and confirms back leaves the search destination current. The second sends an
 * editor action with no key event and checks the destination stays. Polling uses idleFor, so tasks
 * posted with a delay also run.
 */
package com.tordato.countryradios.screens.search

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.media.service2.MediaService2
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.BrowsableItem
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.screens.main.MainActivity
import navigation.ViewIds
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

    /**
     * Fails with a cast error if the list holds anything but a SearchResultsAdapter.
     */
    private fun titles(fragment: Fragment, listId: Int): List<String> {
        val list = fragment.requireView().findViewById<RecyclerView>(listId)!!
        return (list.adapter as SearchResultsAdapter).getContentItems().map { (it as BrowsableItem).title }
    }

    /** Lets the main looper run until [done] holds, for at most about five seconds. */
    private fun await(done: () -> Boolean) {
        // Each of the fifty rounds advances the main looper 100 ms before checking, then sleeps;
        // on timeout it returns without failing, leaving the caller's next check to report it.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
    }

    /**
     * Opens the main screen and taps its search bar, as a user would; returns the nav host and the
     * search screen.
     */
    private fun openSearch(): Pair<NavHostFragment, SearchFragment> {
        val app = BaseApplication.getInstance()
        // The screens connect to the media service as browsers; bind them to the real one.
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        // This binder answers every bindService for MediaService2, so all screens reach the same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // The home screen's search bar opens the search screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling creates the start destination's fragment and view before the search bar is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val host = main.supportFragmentManager.findFragmentById(ViewIds.navHostFragment) as NavHostFragment
        // The start screen is the nav host's only child; its view must contain search_bar.
        host.childFragmentManager.fragments.single().requireView().findViewById<View>(R.id.search_bar)!!.performClick()
        // Waits until the home fragment has been replaced and SearchFragment is the only child.
        await { host.childFragmentManager.fragments.singleOrNull() is SearchFragment }
        return host to host.childFragmentManager.fragments.single() as SearchFragment
    }

    @Test
    fun searchBarOpensSearchWhoseSeeAllOpensTheFullResultsOnce() {
        shadowOf(Looper.getMainLooper()).idle()
        val app = BaseApplication.getInstance()
        val database = app.database
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            // The server is stopped only in finally, so it stays reachable for the whole search
            // flow.
            DataProviderApi.requestDatabaseUpdate(database, 1L, "countryradios", "1.0", "pt_PT")

            val (host, search) = openSearch()
            // Setting the text is the only trigger for the query; no editor action is sent.
            search.requireView().findViewById<EditText>(R.id.search_header_input)!!.setText("jazz")
            val stations = search.childFragmentManager.fragments
                .map { it as SearchResultsShortFragment }.single { it.contentType == 2 }
            await { titles(stations, R.id.results_short_list).isNotEmpty() }
            val shortTitles = titles(stations, R.id.results_short_list)
            assertTrue(shortTitles.contains("Jazz Porto"))
            // The query filters: a catalog station without the term must be absent.
            assertTrue(!shortTitles.contains("Noticias Norte"))

            // "See all" opens the full results once: back returns to the search screen to stay.
            stations.requireView().findViewById<View>(R.id.close_button)!!.performClick()
            await { host.childFragmentManager.fragments.singleOrNull() is SearchResultsFullFragment }
            val full = host.childFragmentManager.fragments.single() as SearchResultsFullFragment
            await { titles(full, R.id.results_full_list).isNotEmpty() }
            // The full list must hold exactly the short list's titles, in the same order.
            assertEquals(shortTitles, titles(full, R.id.results_full_list))
            host.navController.popBackStack()
            // A full second of looper time lets any navigation set off by the return settle, so a
            // second opening of the full results would change the destination checked next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(R.id.searchFragment, host.navController.currentDestination!!.id)
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun anEditorActionWithoutAKeyEventLeavesTheSearchScreenOpen() {
        shadowOf(Looper.getMainLooper()).idle()
        val (host, search) = openSearch()

        // An IME may send an action without a key event; the search screen handles it and stays.
        search.requireView().findViewById<EditText>(R.id.search_header_input)!!.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED)
        shadowOf(Looper.getMainLooper()).idle()
        // The destination is still searchFragment, so handling the null event did not navigate
        // away.
        assertEquals(R.id.searchFragment, host.navController.currentDestination!!.id)
    }
}
