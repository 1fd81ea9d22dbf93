package com.garlano.mytuner.dataprovider.api

import androidx.preference.PreferenceManager
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The now-playing metadata API, against a loopback stand-in named by the base-url setting. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    private val server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private val requestHeads = mutableListOf<String>()

    @After
    fun tearDown() {
        server.close()
        ApiClient.service = null
        ApiClient.httpClient = null
    }

    private fun serve(json: String) {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    val reader = it.getInputStream().bufferedReader()
                    val head = generateSequence { reader.readLine()?.takeIf { line -> line.isNotEmpty() } }.joinToString("\n")
                    synchronized(requestHeads) { requestHeads.add(head) }
                    val body = json.toByteArray()
                    it.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                        "Content-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray() + body)
                }
            }
        }
    }

    private fun init() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("metadata_api_base_url", "http://127.0.0.1:${server.localPort}/api/").commit()
        ApiClient.init(app, "secret")
    }

    @Test
    fun fetchesTheFirstTrackOfASignedRequest() {
        serve("""{"error_code":0,"radios_metadata":[{"radio_id":7,"no_metadata_available":false,
            "itunes_song_id":42,"artwork_url_large":"a","artist_name":"Artist","preview_url":"p",
            "track_name":"Song","metadata":"Artist - Song"}]}""")
        init()

        val track = ApiClient.fetchRadioMetadata("radios", 7, 1000, "token")!!

        assertEquals("Artist", track.artistName)
        assertEquals("Song", track.trackName)
        assertEquals(42L, track.itunesSongId)
        val head = requestHeads.single()
        assertTrue(head, head.startsWith("GET /api/v1/metadata-api/apps/metadata?app_codename=radios&radio_ids=7&time=1000 "))
        val expected = ApiClient.authorizationHeader("radios", "token",
            "/api/v1/metadata-api/apps/metadata?app_codename=radios&radio_ids=7&time=1000")
        assertTrue(head, head.lines().any { it.equals("Authorization: $expected", ignoreCase = true) })
        assertFalse(head, head.contains("X-DeviceToken", ignoreCase = true))
    }

    @Test
    fun anErrorCodeGivesNoTrack() {
        serve("""{"error_code":3,"radios_metadata":[{"artist_name":"Artist","track_name":"Song"}]}""")
        init()
        assertEquals(null, ApiClient.fetchRadioMetadata("radios", 7, 1000, "token"))
    }
}
