/*
 * Fills the app database from a local catalog server, then runs the World screen inside a bare
 * NavHostFragment and walks it through its by-country and by-genre paths. The device's network
 * country is set to Portugal before the screen starts, so the World list leaves out that country's
 * stations. After each click the test calls await, which pumps the main looper and polls a
 * condition, because the screens load their data asynchronously. The by-genre path is reached by
 * popping back to the World destination, so both paths start from the same screen.
 */
package com.tordato.countryradios.screens.world

import android.content.ComponentName
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.MediaGridAdapter
import app.preference.dialog.UserPrefs
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.world.bycountry.WorldPlayablesByCountryFragment
import com.tordato.countryradios.screens.world.bygenre.WorldPlayablesByGenreFragment
import com.tordato.countryradios.screens.world.filterlist.WorldPlayablesFilterListFragment
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class WorldPlayablesFragmentTest {

    @Test
    fun worldListsOtherCountriesStationsByCountryAndByGenre() {
        shadowOf(Looper.getMainLooper()).idle()
        // The server serves the catalog JSON from the test resources, and its address is read back
        // through baseUrl().
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            // The property points DataProviderApi at the local server. It is cleared in finally,
            // so a failing update still stops the server and leaves nothing set for later tests.
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(BaseApplication.getInstance().database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }

        val app = BaseApplication.getInstance()
        // The device's network says Portugal, the catalog's country 1.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("pt")
        // Makes UserPrefs pick up the network country that was just set.
        UserPrefs.recalculateCountryCode()
        // No player service runs here: the screen's media browser finds it unbindable.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // Inflates the app's own main graph but starts it at navWorld, so the World fragment is
        // the first destination without going through MainActivity.
        val graph = host.navController.navInflater.inflate(R.xml.main_graph)
        graph.setStartDestination(R.id.navWorld)
        host.navController.graph = graph
        // single() fails unless the host holds exactly one child fragment, so each check sees only
        // the destination currently shown.
        fun current() = host.childFragmentManager.fragments.single()
        fun await(done: () -> Boolean) {
            // Waits at most 100 rounds of looper idle plus a 20 ms sleep, about 2 s. On timeout it
            // returns without failing, and the assertion that follows reports the failure.
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                // runCatching turns exceptions from views or adapters that do not exist yet into
                // false, so they only mean "keep waiting".
                if (runCatching(done).getOrDefault(false)) return
                Thread.sleep(20)
            }
        }
        fun list() = current().requireView().findViewById<RecyclerView>(R.id.list)!!
        // The cast fails if an item of the filter list is not a BrowsableItem.
        fun filterListTitles() = (list().adapter as MediaGridAdapter).getContentItems().map { (it as BrowsableItem).title }

        // The World list: its category header, then the other countries' stations.
        val world = { current().requireView().findViewById<RecyclerView>(R.id.recycler)!! }
        await { world().adapter!!.itemCount > 1 }
        // Two items: the category header plus the single station from another country.
        assertEquals(2, world().adapter!!.itemCount)

        // By country: Spain, whose station lists.
        world().findViewById<View>(R.id.byCountry)!!.performClick()
        await { current() is WorldPlayablesByCountryFragment && list().childCount > 0 }
        // Rows are read from the laid-out children, so childCount > 0 in the wait above is what
        // makes getChildAt(0) valid here.
        assertEquals("Spain", list().getChildAt(0).findViewById<TextView>(R.id.name)!!.text.toString())
        list().getChildAt(0).performClick()
        await { current() is WorldPlayablesFilterListFragment && filterListTitles().isNotEmpty() }
        assertEquals(listOf("Jazz Madrid"), filterListTitles())

        // By genre: Jazz, with the station of the other country only.
        host.navController.popBackStack(R.id.navWorld, false)
        // Waits until the recreated World view has laid out its rows, so the byGenre view can be
        // found.
        await { current() is WorldPlayablesFragment && world().childCount > 0 }
        world().findViewById<View>(R.id.byGenre)!!.performClick()
        await { current() is WorldPlayablesByGenreFragment && list().childCount > 0 }
        assertEquals("Jazz", list().getChildAt(0).findViewById<TextView>(R.id.name)!!.text.toString())
        list().getChildAt(0).performClick()
        await { current() is WorldPlayablesFilterListFragment && filterListTitles().isNotEmpty() }
        assertEquals(listOf("Jazz Madrid"), filterListTitles())
    }
}
