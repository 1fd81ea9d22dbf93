package com.garlano.mytuner.dataprovider.api

import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.nowplaying.NowPlayingServer

/** The now-playing metadata API, signed with the HMAC header, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private lateinit var server: NowPlayingServer

    @Before
    fun setUp() {
        server = NowPlayingServer.start(Paths.get(javaClass.getResource("/standin/nowplaying.json")!!.toURI()), 0)
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.metadataBaseUrl())
        ApiClient.init(RuntimeEnvironment.getApplication(), "secret")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ApiClient.BASE_URL_PROPERTY)
    }

    @Test
    fun fetchesTheTrackPlayingAtTheAskedTime() {
        val track = ApiClient.fetchRadioMetadata("radios", 7, 1200, "token")!!
        assertEquals("Artist", track.artistName)
        assertEquals("Song", track.trackName)
        assertEquals(42L, track.itunesSongId)
    }

    @Test
    fun noTrackWithoutInitOrWhenTheServerRefuses() {
        // Unsigned request: the stand-in answers with a nonzero error code.
        ApiClient.service = retrofit2.Retrofit.Builder().baseUrl(server.metadataBaseUrl())
            .addCallAdapterFactory(retrofit2.adapter.guava.GuavaCallAdapterFactory.create())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build().create(ApiClient.MetadataService::class.java)
        assertNull(ApiClient.fetchRadioMetadata("radios", 7, 1200, "token"))

        ApiClient.service = null
        assertNull(ApiClient.fetchRadioMetadata("radios", 7, 1200, "token"))
    }
}
