/*
 * Runs the sync service against a local catalog server. It checks that the service uploads one
 * statistics record and stores a new receive time from the database update. The server's address
 * reaches the API through a system property that is set before each test and cleared after it.
 */
package com.garlano.ituner.data

import app.application.BaseApplication
import app.events.SessionWrapper
import app.events.SettingsExtensions
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import java.nio.file.Paths
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class APISyncServiceTest {

    private lateinit var server: CatalogServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and baseUrl reports the port chosen.
        server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
    }

    @Test
    fun syncUploadsStatisticsAndUpdatesTheDatabase() {
        AppInfo.appCodename = "countryradios"
        val db = BaseApplication.getInstance().getDatabase()
        // A stored session, so the upload has a record to send.
        SessionWrapper.insertStartupSession(db, "3", Date())
        // Reads the stored receive time, which is 0 when unset. A change from before means the
        // update's answer was written.
        val received = { SettingsExtensions.getLong(db, "setting_key.network_requests.last_received", 0) }
        val before = received()
        Robolectric.buildService(APISyncService::class.java).create().startCommand(0, 1)

        // The database update waits 10 s after the start, as the service does on startup.
        val end = System.currentTimeMillis() + 40000
        // Polls every 100 ms for up to 40 s, which leaves room for the service's 10 s wait. The
        // loop stops early once both the upload and the new time have been seen.
        while (System.currentTimeMillis() < end &&
            (server.statisticsReceived().isEmpty() || received() == before)) {
            Thread.sleep(100)
        }

        assertEquals(1, server.statisticsReceived().size)
        // The update's answer was written: its receive time is stored.
        assertTrue(received() != before)
    }
}
