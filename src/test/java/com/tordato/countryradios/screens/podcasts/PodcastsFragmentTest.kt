/*
 * Checks the podcasts destination end to end: a local CatalogServer built from catalog.json feeds
 * a database sync, the network country is set to pt through the telephony shadow, and a bare
 * NavHostFragment is started on the podcasts screen. The test polls the fragment's view model
 * state until it is Success and compares the listed titles. It then navigates to the first
 * podcast's detail and waits for its episode list to fill. The server and the base URL property
 * are cleared in finally, so a failure does not leave later tests pointing at a stopped server.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.ComponentName
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.preference.dialog.UserPrefs
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.nio.file.Paths
import navigation.NavGraphDirections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class PodcastsFragmentTest {

    /**
     * Idles the main looper up to 100 times with 20 ms sleeps between, about two seconds; it
     * returns silently on timeout so the following assertion reports it.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun podcastsDestinationListsTheCountrysPodcastsAndOpensOnesEpisodes() {
        shadowOf(Looper.getMainLooper()).idle()
        // Port 0 lets the server pick a free port; baseUrl then gives the address actually bound.
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            // The sync below runs while this property points at the local server, which stays up
            // until finally.
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            val app = BaseApplication.getInstance()
            DataProviderApi.requestDatabaseUpdate(app.database, 1L, "countryradios", "1.0", "pt_PT")
            // The country code is recalculated right after, so setting the network ISO first is
            // what makes it pt.
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("pt")
            UserPrefs.recalculateCountryCode()
            // No media service is bound here; marking it unbindable makes bindService to it fail.
            shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val host = NavHostFragment()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            val graph = host.navController.navInflater.inflate(R.xml.main_graph)
            // The start destination is overridden so the graph opens directly on the podcasts
            // screen.
            graph.setStartDestination(R.id.navPodcasts)
            host.navController.graph = graph
            // Re-reads the single child fragment on each call, since it is created only once the
            // graph is set and the looper runs.
            val podcasts = { (host.childFragmentManager.fragments.single() as PodcastsFragment).viewModel.state.value }
            waitFor { podcasts() is PodcastsViewModel.ViewState.Success }
            val listed = (podcasts() as PodcastsViewModel.ViewState.Success).podcasts
            assertEquals(listOf("Jazz Stories", "Daily News"), listed.map { it.getTitle() })

            // The podcasts list opens a podcast through the main activity's route.
            host.navController.navigate(NavGraphDirections.toPodcastDetail(listed[0]))
            // Returns 0 until the detail fragment, its view and its adapter all exist, so the poll
            // treats any missing piece as not loaded.
            val episodes = {
                (host.childFragmentManager.fragments.single() as? PodcastDetailFragment)
                    ?.view?.findViewById<RecyclerView>(R.id.idsToolbarRecycler)?.adapter?.itemCount ?: 0
            }
            waitFor { episodes() > 0 }
            assertEquals(1, episodes())
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
    }
}
