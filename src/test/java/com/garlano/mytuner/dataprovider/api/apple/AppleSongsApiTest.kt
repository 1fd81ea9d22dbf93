package com.garlano.mytuner.dataprovider.api.apple

import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.nowplaying.NowPlayingServer

/** Artwork lookup of a stream title against the loopback stand-in of the track search. */
@RunWith(RobolectricTestRunner::class)
class AppleSongsApiTest {

    @Test
    fun findsTheTrackWithLargeArtworkAndMapsPuertoRicoToTheUsStore() {
        val server = NowPlayingServer.start(Paths.get(javaClass.getResource("/standin/nowplaying.json")!!.toURI()), 0)
        System.setProperty(AppleSongsApi.BASE_URL_PROPERTY, server.appleBaseUrl())
        try {
            val track = AppleSongsApi.searchTrack("Artist - Song", "pr")!!
            assertEquals(42L, track.trackId)
            assertEquals("us", track.countryCode)
            assertEquals("http://127.0.0.1/img/400x400bb.jpg", track.artworkUrl)
            assertNull(AppleSongsApi.searchTrack("Nobody", "us"))
        } finally {
            server.stop()
            System.clearProperty(AppleSongsApi.BASE_URL_PROPERTY)
        }
    }
}
