/*
 * The app database is filled from a local catalog server built on a test resource, with the data
 * provider's base URL pointed at it through a system property. The media tree is then built and
 * checked: the root's section ids in order, the top stations node, and the parsing of a podcast
 * episodes node id. The server is stopped and the property cleared in finally, before the tree is
 * built, so the catalog has to be in the database by then.
 */
package mediabrowser

import app.application.BaseApplication
import app.media.ContentRepository
import app.media.MediaRepository
import app.media.UserContent
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import java.nio.file.Paths
import location.LocationProvider
import navigation.ParsedNodeId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import search.SearchRepository
import standin.catalog.CatalogServer

/**
 * The media service's browse tree (cars, assistants): the root's sections, and the top stations
 * node listing playable radios of the catalog once the database is updated.
 */
@RunWith(RobolectricTestRunner::class)
class MediaTreeTest {

    @Test
    fun rootSectionsAndTopStationsFromTheCatalog() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        // Port 0 lets the server take any free port, which baseUrl() reports back.
        val server = CatalogServer.start(Paths.get(javaClass.getResource("/standin/catalog.json")!!.toURI()), 0)
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl())
            // The tree below is built only after the server has stopped, so this update must have
            // finished writing the database before the call returns.
            DataProviderApi.requestDatabaseUpdate(app.database, 1L, "countryradios", "1.0", "pt_PT")
        } finally {
            server.stop()
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        }
        // The MediaTree is built with the application's repositories and location provider, plus a
        // trailing lambda that always returns "".
        val tree = MediaTree(app, MediaRepository(ContentRepository(LocationProvider), UserContent()),
            SearchRepository, LocationProvider) { "" }

        // The catalog's regions have radios, so the region list is a section too.
        assertEquals(listOf("NAV_STATION_TOPS", "NAV_STATION_REGION_LIST", "NAV_FAVORITES", "NAV_RECENTS", "NAV_NEAR_ME", "NAV_PODCASTS"),
            tree.getChildren(MediaTree.MEDIA_ID_ROOT)!!.map { it.mediaId })
        val tops = tree.getChildren("NAV_STATION_TOPS")!!
        // Every top station must be playable, with an id starting "Radio:"; an empty list fails
        // the first condition.
        assertTrue(tops.isNotEmpty() && tops.all { it.isPlayable && it.mediaId!!.startsWith("Radio:") })
        assertTrue(tops.any { it.description.title == "Jazz Porto" })
        // The part after the slash becomes the numeric id, so "NAV_PODCAST_EPISODES/501" parses to
        // PodcastEpisodes(501).
        assertEquals(ParsedNodeId.PodcastEpisodes(501), tree.parseNode("NAV_PODCAST_EPISODES/501"))
    }
}
