/*
 * Checks SettingsStore's Room database through a GeoLookup that turns coordinates into a postal
 * code from a cached geohash row. It also checks storing the enabled flag, the sync settings and
 * the last-sent time for each kind.
 */
package app.background

import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {

    @Test
    fun postalCodeIsFoundThroughTheCachedGeohash() {
        val store = SettingsStore(RuntimeEnvironment.getApplication())
        val db = store.getDatabase()
        val lookup = GeoLookup(settingsStore = store, resolver = object : SettingsApi {})

        // Room refuses the main thread, so the round trip runs on a worker.
        val found = Executors.newSingleThreadExecutor().submit<List<String?>> {
            // Writes a row straight into the ghd table: request geohash, full geohash, postal code
            // and ca.
            db.openHelper.writableDatabase.execSQL(
                "INSERT INTO ghd (gh_req, gh, pc, ca) VALUES (?, ?, ?, ?)",
                arrayOf<Any>("u2edk", "u2edk851", "1010", 1L)
            )
            // The first point falls inside the cached prefix u2edk and finds "1010"; the second
            // point does not match and gives null.
            listOf(lookup.nameAt(48.2082, 16.3738), lookup.nameAt(47.07, 15.44))
        }.get()

        assertEquals(listOf("1010", null), found)
        // This runs on the test thread without Room refusing it, so an out-of-range latitude
        // returns null before the database is queried.
        assertNull(lookup.nameAt(95.0, 0.0))
    }

    @Test
    fun settingsFlagsAndSendTimesAreStored() {
        val store = SettingsStore(RuntimeEnvironment.getApplication())
        // copy changes two fields of the defaults, so the saved value cannot pass as a default
        // one.
        val settings = SyncSettings.createDefault().copy(enabled = true, batchSize = 7)
        val geo = object : DelayKind {
            override val value = "geo"
        }

        // A fresh store returns null for all three values rather than defaults.
        assertEquals(listOf(null, null, null), listOf(store.getEnabled(), store.loadSettings(), store.getLastSentAt(geo)))
        store.setEnabled(false)
        store.saveSettings(settings)
        store.saveLastSentAt(5L, geo)
        assertEquals(listOf(false, settings, 5L), listOf(store.getEnabled(), store.loadSettings(), store.getLastSentAt(geo)))
    }
}
