/*
 * Checks the Regionals tab and a region's station grid using catalog JSON served locally and
 * synced into the app database. openRegion does the shared setup: sync, make the media service
 * unbindable, host the graph on the regionals destination, wait for the region list and the ads
 * debug flag, tap the only region and poll until its station list has items. The second test
 * enlarges the catalog so ad rows appear, turns ad fill on, then simulates a Pro purchase and
 * checks that the reloaded grid has no ad rows and that each visible cell shows its position's
 * station. The @After step turns fill off and forgets the purchase so the next test starts without
 * either.
 */
package com.tordato.countryradios.screens.regions

import adlist.AdListItem
import ads.DebugFlags
import android.content.ComponentName
import android.os.Looper
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.MediaGridAdapter
import billing.answerProPurchase
import billing.forgetProPurchase
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.google.gson.JsonParser
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ads.PlaceholderAds
import standin.catalog.CatalogServer
import ui.nativeads.BaseNativeAdsAdapter

@RunWith(RobolectricTestRunner::class)
class RegionsListFragmentTest {

    @After
    fun noFillAgain() {
        PlaceholderAds.setFill(false)
        forgetProPurchase()
    }

    /** Syncs [catalog], opens the Regionals tab, taps its one region and returns the region's station list once filled. */
    private fun openRegion(catalog: Path): RecyclerView {
        // Work queued on the main looper since application start is flushed before the sync.
        shadowOf(Looper.getMainLooper()).idle()
        // The server only needs to live for the sync, so it is stopped in finally straight after;
        // port 0 picks a free port.
        val server = CatalogServer.start(catalog, 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(BaseApplication.getInstance().database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }

        // No player service runs here: the detail's media browser finds it unbindable.
        val app = BaseApplication.getInstance()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.main_graph)
        graph.setStartDestination(R.id.navRegionals)
        host.navController.graph = graph
        // Ads turn on once the activity has loaded the consent information (a locked app).
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            // The fragment is looked up afresh each round because the nav host creates it only
            // after the graph is set.
            val adapter = (host.childFragmentManager.fragments.single() as RegionsListFragment)
                .requireView().findViewById<RecyclerView>(R.id.recycler)!!.adapter
            if (adapter!!.itemCount > 0 && DebugFlags.isEnabled) break
            Thread.sleep(20)
        }

        // The catalog's region list: Porto (11).
        val fragment = host.childFragmentManager.fragments.single() as RegionsListFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        // One row means the catalog's single region; the tap below targets child 0 and depends on
        // it.
        assertEquals(1, list.adapter!!.itemCount)

        list.getChildAt(0).performClick()
        // About one second of polling for the detail fragment that replaces the list after the
        // tap; the helper throws if its station list never fills.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            val detail = host.childFragmentManager.fragments.single() as? RegionDetailFragment
            val stations = detail?.view?.findViewById<RecyclerView>(R.id.rv_radios_list)
            if ((stations?.adapter?.itemCount ?: 0) > 0) return stations!!
            Thread.sleep(20)
        }
        throw AssertionError("the region's stations did not load")
    }

    /**
     * Casts each content item to BrowsableItem, giving titles indexed the same way as the
     * adapter's content.
     */
    private fun titles(list: RecyclerView) =
        (list.adapter as MediaGridAdapter).getContentItems().map { (it as BrowsableItem).title }

    @Test
    fun regionalsListTheCatalogRegionsAndARegionsStations() {
        // Porto's radio list holds two stations.
        val list = openRegion(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()))
        assertEquals(listOf("Jazz Porto", "Noticias Norte"), titles(list))
    }

    @Test
    fun aProPurchaseReloadsTheRegionAndEachCellShowsTheStationItsPositionHolds() {
        // Porto gets 12 more stations, so the locked grid shows ad rows between them.
        val catalog = JsonParser.parseString(javaClass.getResource("/standin/catalog.json")!!.readText()).asJsonObject
        // Adds stations 201 to 212 with ords 3 to 14, each linked to radio list 11 with ranks 3 to
        // 14, so they follow the two existing stations; for example i = 1 gives radio 201, detail
        // 4101, rank 3.
        for (i in 1..12) {
            catalog.getAsJsonArray("radio").add(JsonParser.parseString("""{"id": ${200 + i}, "ord": ${2 + i}, "name": "Porto FM $i", "hidden": false, "country": 1, "updated": 20}"""))
            catalog.getAsJsonArray("radio_list_detail").add(JsonParser.parseString("""{"id": ${4100 + i}, "radio": ${200 + i}, "radio_list": 11, "rank": ${2 + i}, "updated": 20}"""))
        }
        // Fill is on before the screen loads, so the locked grid mixes native ad rows among the
        // stations.
        PlaceholderAds.setFill(true)
        // The enlarged catalog is written to a temp file because CatalogServer starts from a path.
        val list = openRegion(Files.writeString(Files.createTempFile("catalog", ".json"), catalog.toString()))
        val adapter = list.adapter as MediaGridAdapter
        // Scrolled past the first ad row, so cells after it are laid out.
        list.scrollToPosition(8)
        shadowOf(Looper.getMainLooper()).idle()
        // At least one laid-out child must be a native ad holder, proving ads were shown before
        // the purchase.
        assertTrue(list.children.any { list.getChildViewHolder(it) is BaseNativeAdsAdapter.NativeAdViewHolder })

        // The billing module tells the app's listeners that Pro was bought; the fragment reloads the region.
        answerProPurchase()
        // Polls about one second for the reload to drop every NativeAdItem from the adapter's
        // items; the extra idle after the loop lets the list lay out the new items.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (adapter.items.none { it is AdListItem.NativeAdItem }) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()

        // No ad row is left, and each laid-out cell shows the station the adapter holds at its position.
        assertFalse(adapter.items.any { it is AdListItem.NativeAdItem })
        val stations = titles(list)
        // For each visible child the expected title is the station at its adapter position, or
        // null past the end, and the actual one is its title_view text; a cell still bound to a
        // stale item would differ.
        assertEquals(list.children.map { stations.getOrNull(list.getChildAdapterPosition(it)) }.toList(),
            list.children.map { it.findViewById<TextView>(R.id.title_view)?.text?.toString() }.toList())
    }
}
