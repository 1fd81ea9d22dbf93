/*
 * Each test starts a loopback HTTP server that answers every request with the same WAV body,
 * interleaved with ICY metadata, and drives LocalRemotePlayer against its URL. setUp builds the
 * body, starts an accept thread plus one thread per connection, creates the player, and records
 * onPrepared and the last non-empty metadata title in fields. Tests wait on those fields through
 * idleUntil, which advances the main looper in 50 ms steps. tearDown releases the player, then
 * closes the socket, which ends the accept loop.
 */
package app.player.remote

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playerlisteners.PlaybackEventListener

/**
 * Plays a short WAV radio stream with ICY metadata, served over loopback HTTP, through the local
 * player; with no cast device around, playback stays local.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRemotePlayerTest {

    private lateinit var server: ServerSocket
    private lateinit var player: PlaybackController
    private lateinit var url: String
    private var prepared = false
    private var title: String? = null

    @Before
    fun setUp() {
        // Port 0 with a backlog of 5, bound to loopback only.
        server = ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())
        // 8000 * 4 = 32000 samples, or 4 s at 8000 Hz, make 64000 data bytes plus a 44-byte
        // header. With METAINT 4000 that gives 16 full chunks, each followed by a metadata block,
        // and a trailing 44 bytes with none.
        val body = icyStream(wav(8000 * 4), METAINT, "StreamTitle='Artist - Song';")
        thread(isDaemon = true) {
            while (!server.isClosed) {
                // Closing the server makes accept throw; runCatching turns that into null and the
                // loop breaks.
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use {
                        val reader = it.getInputStream().bufferedReader()
                        // Reads request lines up to the blank line or end of stream; the request
                        // itself is ignored.
                        while (reader.readLine()?.isNotEmpty() == true) { }
                        val out = it.getOutputStream()
                        // icy-metaint tells the client how many audio bytes precede each metadata
                        // block. Content-Length counts the whole body, metadata blocks included.
                        out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-metaint: $METAINT\r\n" +
                            "icy-name: Test Radio\r\nContent-Length: ${body.size}\r\n\r\n").toByteArray())
                        // The player may close the connection before the body is fully written,
                        // for example on release, so write failures are swallowed.
                        runCatching { out.write(body); out.flush() }
                    }
                }
            }
        }
        player = LocalRemotePlayer.create(RuntimeEnvironment.getApplication())
        player.listener = object : PlaybackEventListener {
            override fun onReady() {}
            override fun onError(playerTag: String, playerEvent: Int, status: Int) {}
            override fun onBufferingChanged(buffering: Boolean) {}
            override fun onPlayingChanged(isPlaying: Boolean) {}
            override fun onCompletion() {}
            override fun onPrepared() { prepared = true }
        }
        // Empty titles are ignored, so title holds the last non-empty one.
        player.metadataListener = playerlisteners.MetadataListener { if (it.isNotEmpty()) title = it }
        url = "http://127.0.0.1:${server.localPort}/radio.wav"
    }

    @After
    fun tearDown() {
        player.release()
        server.close()
    }

    @Test
    fun streamReachesThePlayingStateLocally() {
        player.playItem(PlaybackController.PlaybackItem(url, "Test Radio", "Country", null))
        // Waits until onPrepared has fired and the player also reports itself ready.
        idleUntil { prepared && player.isCurrentPlayerReady() }
        assertTrue(player.isPlaying)
        assertTrue(player.isLocalPlayback())
        player.pause()
        assertTrue(!player.isPlaying)
    }

    @Test
    fun icyStreamTitleReachesTheMetadataListener() {
        player.playItem(PlaybackController.PlaybackItem(url, "Test Radio", "Country", null))
        idleUntil { title != null }
        assertEquals("Artist - Song", title)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // idleFor advances the looper clock and runs tasks that are due, while the sleep gives
            // the player's own threads real time. After 10 s the assertion fails with its message.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("condition not reached in time", condition())
    }

    private fun wav(samples: Int): ByteArray {
        // 16-bit little-endian samples: each low byte is 0, and the high byte is (i / 16) % 32,
        // changing every 8 samples. For example, i = 33 gives a high byte of 2.
        val data = ByteArray(samples * 2) { i -> if (i % 2 == 0) 0 else ((i / 16) % 32).toByte() }
        // The canonical 44-byte PCM header: RIFF size is 36 plus the data size; fmt chunk of 16
        // bytes, format 1, mono, 8000 Hz, byte rate 16000 = 8000 * 2, block align 2 and 16 bits;
        // then the data chunk size.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
        return header.array() + data
    }

    /** Interleaves an ICY metadata block after every [metaint] bytes of audio. */
    private fun icyStream(audio: ByteArray, metaint: Int, meta: String): ByteArray {
        // Length is rounded up to whole 16-byte units. The 28-character title gives (28 + 15) / 16
        // = 2, so a 33-byte block: length byte 2, then 32 bytes of text padded with zeros.
        val blocks = (meta.length + 15) / 16
        val block = ByteArray(1 + blocks * 16).also {
            it[0] = blocks.toByte()
            meta.toByteArray().copyInto(it, 1)
        }
        val out = ByteArrayOutputStream()
        var pos = 0
        while (pos < audio.size) {
            val end = minOf(pos + metaint, audio.size)
            out.write(audio, pos, end - pos)
            // A block follows only a full chunk, so a shorter final chunk gets no metadata.
            if (end - pos == metaint) out.write(block)
            pos = end
        }
        return out.toByteArray()
    }

    private companion object {
        /**
         * Used both in the icy-metaint header and for the interleaving, so the client finds blocks
         * where the server put them.
         */
        const val METAINT = 4000
    }
}
