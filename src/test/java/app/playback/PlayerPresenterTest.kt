package app.playback

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import app.audio.UnavailableSoundPlayer
import app.dataprovider.entity.Radio
import app.events.BaseMedia
import app.events.MediaStream
import app.events.RadioItem
import app.events.StreamUrl
import app.media3.MediaId
import app.player.remote.LocalRemotePlayer
import app.stream.StreamParser
import app.stream.StreamSelector
import com.google.firebase.FirebaseApp
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import metadata.MediaDescription
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stream.PassThroughUrlResolver

/**
 * A station tapped by id is resolved, its stream (a pls playlist naming a WAV, both served over
 * loopback HTTP) plays, and the view sees connecting, playing, paused and stopped as the session's
 * commands arrive.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerPresenterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())
    private val states = mutableListOf<PlaybackState>()
    private val player = LocalRemotePlayer.create(app)

    private val view = object : PlayerView {
        override fun updatePlayback(playbackState: PlaybackState, position: Long, requestID: Boolean,
            sessionID: Boolean, radio: BaseMedia?, isNewPlayable: Boolean, duration: Long,
            media: MediaDescription?, error: PlaybackError, canPlay: Boolean) {
            if (states.lastOrNull() != playbackState) states += playbackState
        }
        override fun onPlayableStartSuccess() {}
        override fun getApplicationContext(): Context = app
    }

    private fun station(url: String) = object : RadioItem(
        Radio(7L, 1L, "Test Radio", "test", true, false, false, "", "", "", 1L), "Country") {
        override fun getStreams() = listOf(MediaStream(StreamUrl(url)))
    }

    @After
    fun tearDown() {
        player.release()
        server.close()
    }

    @Test
    fun tappedStationPlaysAndFollowsPauseResumeAndStop() {
        FirebaseApp.initializeApp(app)
        serveWav()
        val radio = station("http://127.0.0.1:${server.localPort}/radio.pls")
        val presenter = PlayerPresenter(view, QueueManager(), { id -> radio.takeIf { id == MediaId.RadioId(7) } },
            player, StreamSelector(StreamParser()), CrashReporter, UnavailableSoundPlayer(app),
            RadioStatisticsRepository(), PassThroughUrlResolver(), PreferenceManager.getDefaultSharedPreferences(app))

        presenter.playMedia(MediaId.RadioId(7), null, null)
        idleUntil { states.lastOrNull() == PlaybackState.PLAYING }
        assertEquals(PlaybackState.CONNECTING, states.first())
        assertTrue(player.isPlaying)

        presenter.playCurrentPlayable()
        idleUntil { states.last() == PlaybackState.PAUSED }
        presenter.startPlayback()
        idleUntil { states.last() == PlaybackState.PLAYING && player.isPlaying }
        presenter.startPlaybackSession()
        idleUntil { states.last() == PlaybackState.STOPPED }
        assertTrue(!player.isPlaying)
    }

    private fun serveWav() {
        val data = ByteArray(8000 * 8) { i -> if (i % 2 == 0) 0 else ((i / 16) % 32).toByte() }
        val body = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size).array() + data
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use {
                        val reader = it.getInputStream().bufferedReader()
                        val pls = reader.readLine().orEmpty().contains(".pls")
                        while (reader.readLine()?.isNotEmpty() == true) { }
                        val out = it.getOutputStream()
                        val answer = if (pls) "[playlist]\nFile1=http://127.0.0.1:${server.localPort}/radio.wav\n".toByteArray() else body
                        out.write("HTTP/1.0 200 OK\r\nContent-Length: ${answer.size}\r\n\r\n".toByteArray())
                        runCatching { out.write(answer); out.flush() }
                    }
                }
            }
        }
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("condition not reached in time, states $states", condition())
    }
}
