package com.tordato.countryradios.screens.regions

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.application.BaseApplication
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
class RegionsListFragmentTest {

    @Test
    fun regionalsDestinationListsTheCatalogRegions() {
        shadowOf(Looper.getMainLooper()).idle()
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(BaseApplication.getInstance().database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
        // The stand-in catalog has no radio lists; region Porto (11) gets Jazz Porto (101).
        BaseApplication.getInstance().database.database
            .execSQL("INSERT INTO radio_list_detail (id, radio, radio_list) VALUES (?, ?, ?)", arrayOf<Any>(1, 101, 11))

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

        val fragment = host.childFragmentManager.fragments.single() as RegionsListFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        assertEquals(1, list.adapter!!.itemCount)
    }
}
