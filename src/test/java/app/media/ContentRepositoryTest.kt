/*
 * Checks that ContentRepository only reports nearby radios once location permission is granted,
 * and then follows the device position. The application's own database is filled from the JSON
 * catalog served by CatalogServer. The repository, built on LocationProvider, is queried once
 * before and once after Robolectric grants coarse location and simulates a fix near Porto.
 */
package app.media

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.application.BaseApplication
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import java.nio.file.Paths
import location.LocationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    @Test
    fun nearbyRadiosFollowTheDeviceLocation() {
        val app = RuntimeEnvironment.getApplication()
        // Idling the main looper first lets start-up work posted by the application finish before
        // its database is used.
        shadowOf(Looper.getMainLooper()).idle()
        val database = BaseApplication.getInstance().database
        // Port 0 picks a free port. The finally block clears the base URL property even if the
        // update fails.
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            DataProviderApi.requestDatabaseUpdate(database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
        val repository = ContentRepository(LocationProvider)

        // Without a location permission the location service is not asked, so nothing is near.
        assertTrue(repository.getNearbyRadios(10).isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The fix is simulated on the GPS provider at 41.1, -8.6. The nearest radio is then 101,
        // the same Porto radio the events query test finds for those coordinates.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.1; longitude = -8.6 }
        )
        assertEquals(101L, repository.getNearbyRadios(10).first().id)
    }
}
