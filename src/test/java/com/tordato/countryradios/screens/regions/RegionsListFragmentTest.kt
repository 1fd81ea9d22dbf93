package com.tordato.countryradios.screens.regions

import android.content.ComponentName
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
import app.events.BrowsableItem
import app.hometab.MediaGridAdapter
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class RegionsListFragmentTest {

    @Test
    fun regionalsListTheCatalogRegionsAndARegionsStations() {
        shadowOf(Looper.getMainLooper()).idle()
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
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
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            val adapter = (host.childFragmentManager.fragments.single() as RegionsListFragment)
                .requireView().findViewById<RecyclerView>(R.id.recycler)!!.adapter
            if (adapter!!.itemCount > 0) break
            Thread.sleep(20)
        }

        // The catalog's region list: Porto (11), whose radio list holds two stations.
        val fragment = host.childFragmentManager.fragments.single() as RegionsListFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        assertEquals(1, list.adapter!!.itemCount)

        list.getChildAt(0).performClick()
        var titles: List<String> = emptyList()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            val detail = host.childFragmentManager.fragments.single() as? RegionDetailFragment
            val stations = detail?.view?.findViewById<RecyclerView>(R.id.rv_radios_list)?.adapter as MediaGridAdapter?
            titles = stations?.getContentItems()?.map { (it as BrowsableItem).title } ?: emptyList()
            if (titles.isNotEmpty()) break
            Thread.sleep(20)
        }
        assertEquals(listOf("Jazz Porto", "Noticias Norte"), titles)
    }
}
