package com.tordato.countryradios.screens.world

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
class WorldPlayablesFragmentTest {

    @Test
    fun worldDestinationListsTheCountrysRadios() {
        shadowOf(Looper.getMainLooper()).idle()
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(BaseApplication.getInstance().database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }

        val app = BaseApplication.getInstance()
        // The device's network says Portugal, the catalog's country 1.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("pt")
        UserPrefs.recalculateCountryCode()
        // No player service runs here: the screen's media browser finds it unbindable.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.main_graph)
        graph.setStartDestination(R.id.navWorld)
        host.navController.graph = graph
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            val adapter = (host.childFragmentManager.fragments.single() as WorldPlayablesFragment)
                .requireView().findViewById<RecyclerView>(R.id.recycler)!!.adapter
            if (adapter!!.itemCount > 1) break
            Thread.sleep(20)
        }

        val fragment = host.childFragmentManager.fragments.single() as WorldPlayablesFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        assertEquals(3, list.adapter!!.itemCount)
    }
}
