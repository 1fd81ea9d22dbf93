package app.background

import androidx.room.Room
import de.geo.truth.components.room.GtDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeoLookupTest {

    @Test
    fun postalCodeIsFoundThroughTheCachedGeohash() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GtDatabase::class.java).build()
        val lookup = GeoLookup(settingsStore = object : TruthStateStore {
            override fun getDatabase() = db
        }, resolver = object : SettingsApi {})

        // Room refuses the main thread, so the round trip runs on a worker.
        val found = Executors.newSingleThreadExecutor().submit<List<String?>> {
            db.openHelper.writableDatabase.execSQL(
                "INSERT INTO ghd (gh_req, gh, pc, ca) VALUES (?, ?, ?, ?)",
                arrayOf<Any>("u2edk", "u2edk851", "1010", 1L)
            )
            listOf(lookup.nameAt(48.2082, 16.3738), lookup.nameAt(47.07, 15.44))
        }.get()

        assertEquals(listOf("1010", null), found)
        assertNull(lookup.nameAt(95.0, 0.0))
        db.close()
    }
}
