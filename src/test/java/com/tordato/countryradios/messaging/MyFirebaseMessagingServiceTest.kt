/*
 * Starts a local catalog server from a bundled JSON file and points DataProviderApi at it through
 * a system property. It then checks that a new push token given to MyFirebaseMessagingService is
 * stored together with the app's version code.
 */
package com.tordato.countryradios.messaging

import app.application.BaseApplication
import appstate.AppInfo
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.tordato.countryradios.R
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.preference.PreferenceManager
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private lateinit var server: CatalogServer

    @Before
    fun startServer() {
        server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        // Cleared again in stopServer, so later tests in the same JVM don't reach a stopped
        // server.
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
    }

    @Test
    fun newTokenIsRegisteredAndKeptOnceAccepted() {
        val app = BaseApplication.getInstance()
        AppInfo.appCodename = "countryradios"
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.onNewToken("push-token-1")

        assertEquals("push-token-1", app.sharedPreferences.getString("user_prefs.registered_push_token", null))
        // The -1 default makes a missing entry fail against versionCode. The token and the version
        // are kept in two different preference stores.
        assertEquals(app.versionCode, PreferenceManager.getDefaultSharedPreferences(app)
            .getInt(app.getString(R.string.pref_push_token_app_version), -1))
    }
}
