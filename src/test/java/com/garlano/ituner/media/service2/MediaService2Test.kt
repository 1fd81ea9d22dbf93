package com.garlano.ituner.media.service2

import android.app.Notification
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.PodcastCache
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer

/**
 * An episode played by media id through the service's session resolves, its stream (a pls
 * playlist naming a WAV, both served over loopback HTTP) plays, and the session follows pause and
 * stop.
 */
@RunWith(RobolectricTestRunner::class)
class MediaService2Test {

    private val app = RuntimeEnvironment.getApplication()
    private val audio = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private var catalog: CatalogServer? = null

    @After
    fun tearDown() {
        catalog?.stop()
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY)
        audio.close()
    }

    /** Serves episode 9001 of podcast 501 ("One"): the catalog stand-in, a pls and a WAV, all on loopback. */
    fun serveEpisode() {
        serveWav()
        val data = File(javaClass.getResource("/standin/catalog.json")!!.toURI()).readText()
            .replace("http://127.0.0.1/e1.mp3", "http://127.0.0.1:${audio.localPort}/e1.pls")
        val file = File.createTempFile("catalog", ".json").apply { deleteOnExit(); writeText(data) }
        catalog = CatalogServer.start(file.toPath(), 0).also {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, it.baseUrl())
        }
        PodcastCache.getEpisodes(501, true)
    }

    @Test
    fun episodePlayedFromTheSessionPlaysPausesAndStops() {
        serveEpisode()
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        // Robolectric's framework session does not route transport controls to the callback, so
        // the session's commands are delivered to the service's callback directly.
        val session = service.MediaSessionCallback()
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        session.onPlayFromMediaId("PodcastEpisode:9001/Podcast:501", Bundle())
        idleUntil(controller, PlaybackStateCompat.STATE_PLAYING)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("One", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        session.onPause()
        idleUntil(controller, PlaybackStateCompat.STATE_PAUSED)
        session.onStop()
        idleUntil(controller, PlaybackStateCompat.STATE_STOPPED)
    }

    private fun serveWav() {
        val samples = ByteArray(8000 * 8) { i -> if (i % 2 == 0) 0 else ((i / 16) % 32).toByte() }
        val wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(samples.size).array() + samples
        thread(isDaemon = true) {
            while (!audio.isClosed) {
                val socket = runCatching { audio.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    socket.use {
                        val reader = it.getInputStream().bufferedReader()
                        val pls = reader.readLine().orEmpty().contains(".pls")
                        while (reader.readLine()?.isNotEmpty() == true) { }
                        val answer = if (pls) "[playlist]\nFile1=http://127.0.0.1:${audio.localPort}/e1.wav\n".toByteArray() else wav
                        val out = it.getOutputStream()
                        out.write("HTTP/1.0 200 OK\r\nContent-Length: ${answer.size}\r\n\r\n".toByteArray())
                        runCatching { out.write(answer); out.flush() }
                    }
                }
            }
        }
    }

    fun idleUntil(controller: MediaControllerCompat, state: Int) {
        // A short stream can pass through a state between two looks, so the session's changes are
        // watched as well.
        var seen = false
        val watcher = object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(changed: PlaybackStateCompat?) {
                if (changed?.state == state) seen = true
            }
        }
        controller.registerCallback(watcher, Handler(Looper.getMainLooper()))
        val deadline = System.currentTimeMillis() + 30_000
        while (!seen && controller.playbackState?.state != state && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        controller.unregisterCallback(watcher)
        assertTrue("state ${controller.playbackState?.state}, expected $state", seen || controller.playbackState?.state == state)
    }
}
