/*
 * Robolectric tests of the screen for reordering favourites. A shared helper loads the catalog
 * into the app database from a local catalog server, marks stations 101 and 102 as selected, and
 * opens the main graph with the reorder destination as its start. One test moves a row, saves
 * through the toolbar's image button, and checks the new order in the stored user content and in a
 * reopened screen. The other test checks that submitting a shorter list shrinks the rows on
 * screen.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.RadioItem
import app.media.UserContent
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class ReorderFavoritesFragmentTest {

    @Test
    fun editFavoritesDestinationListsTheFavoritesAndSavesANewOrder() {
        val host = openWithTwoFavorites()

        val fragment = host.childFragmentManager.fragments.single() as ReorderFavoritesFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.idsListRecycler)!!
        val rows = (list.adapter as ReorderFavoritesAdapter).snapshotItems().map { it.item.title }
        // The shown order is the reverse of the order in which 101 and 102 were selected. The move
        // below swaps the two rows.
        assertEquals(listOf("Noticias Norte", "Jazz Porto"), rows)
        assertEquals(2, list.adapter!!.itemCount)

        // A new order saved with the toolbar's back button replaces the rows and is read back.
        (list.adapter as ReorderFavoritesAdapter).moveItem(0, 1)
        // The toolbar's only ImageButton child is the one clicked. single fails the test if there
        // are none or several.
        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.idsToolbar)!!
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A fresh UserContent reads the saved order, so this check does not depend on the
        // adapter's own state.
        assertEquals(listOf("Jazz Porto", "Noticias Norte"), UserContent().getFavoriteRadios().map { it.item.title })
        // Navigating again creates a new fragment, which the host's primary navigation fragment
        // then returns.
        host.navController.navigate(R.id.reorderFavoritesFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val reopened = host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<RecyclerView>(R.id.idsListRecycler)!!.adapter as ReorderFavoritesAdapter
        assertEquals(listOf("Jazz Porto", "Noticias Norte"), reopened.snapshotItems().map { it.item.title })
    }

    /** A shorter list submitted over the shown rows leaves only its own rows on screen. */
    @Test
    fun aShorterListReplacesTheShownRows() {
        val host = openWithTwoFavorites()

        val list = host.childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.idsListRecycler)!!
        // Both favourites are laid out as children before the shorter list is submitted.
        assertEquals(2, list.childCount)
        val adapter = list.adapter as ReorderFavoritesAdapter
        // take(1) keeps only the first row. The idle below lets the adapter apply the change and
        // lay out again.
        adapter.submitItems(adapter.snapshotItems().take(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.childCount)
    }

    /** Loads the catalog, keeps its stations 101 and 102 as favourites and opens the edit favourites destination. */
    private fun openWithTwoFavorites(): NavHostFragment {
        // Idling first lets the Application's startup posts finish before its database is used.
        shadowOf(Looper.getMainLooper()).idle()
        val database = BaseApplication.getInstance().database
        // The server is needed only for the database update, so the finally block stops it and
        // clears the property even if the update throws.
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
        // Selecting stations 101 and 102 makes them the two favourites the screen lists.
        UserContent().setSelected(RadioItem.findRadioById(database, 101), true)
        UserContent().setSelected(RadioItem.findRadioById(database, 102), true)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // The graph is inflated and its start destination changed before the graph is set, so the
        // host opens straight on the reorder screen instead of the nationals.
        val graph = host.navController.navInflater.inflate(R.xml.main_graph)
        graph.setStartDestination(R.id.reorderFavoritesFragment)
        host.navController.graph = graph
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }
}
