package com.garlano.ituner.media.service2

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.audiofx.Equalizer
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.preference.PreferenceManager
import app.application.BaseApplication
import app.media.PodcastCache
import app.media2.UserSelectionRepository
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.api.DataProviderApi
import com.garlano.mytuner.dataprovider.api.PlaybackStatsMapper
import com.google.gson.JsonParser
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragmentTest
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Callable
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.catalog.CatalogServer
import util.ReceiverRegistry

/**
 * An episode or a station played by media id through the service's session resolves, its stream
 * (a WAV, for the episode through a pls playlist, served over loopback HTTP) plays, and the session
 * follows pause, play and stop; a station's now-playing track reaches the session.
 */
@RunWith(RobolectricTestRunner::class)
class MediaService2Test {

    companion object {
        // The metadata API's address and secret are settings the app reads as it starts, so the
        // catalog stand-in that answers it listens on a port taken before the app starts.
        private val catalogPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

        @BeforeClass @JvmStatic
        fun metadataSettings() {
            val data = JsonParser.parseString(MediaService2Test::class.java.getResource("/standin/catalog.json")!!.readText()).asJsonObject
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$catalogPort/api/")
            System.setProperty(ApiClient.SECRET_PROPERTY, data.get("metadata_secret").asString)
        }

        @AfterClass @JvmStatic
        fun clearMetadataSettings() {
            System.clearProperty(ApiClient.BASE_URL_PROPERTY)
            System.clearProperty(ApiClient.SECRET_PROPERTY)
        }
    }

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
        startCatalog("http://127.0.0.1/e1.mp3", "http://127.0.0.1:${audio.localPort}/e1.pls")
        PodcastCache.getEpisodes(501, true)
    }

    /** Serves station 101 ("Jazz Porto", its stream 1001 a WAV) on loopback; the catalog sync has written it. */
    fun serveStation() {
        serveWav()
        startCatalog("http://127.0.0.1/s1001.mp3", "http://127.0.0.1:${audio.localPort}/s1001.wav")
        DataProviderApi.requestDatabaseUpdate(BaseApplication.getActiveInstance().database, 1L, "countryradios", "1.0", "pt_PT")
    }

    /**
     * Creates the service and binds it for the app's media browsers. Robolectric's framework
     * controllers don't reach the session: commands and media-id plays sent through the session's
     * token are handed to the service's callback, as the framework would.
     */
    fun bindService(): MediaService2 {
        val media = Robolectric.buildService(MediaService2::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            media.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val token = media.sessionToken!!.token as MediaSession.Token
        val binderField = MediaSession.Token::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
        val real = binderField.get(token)
        val binderType = Class.forName("android.media.session.ISessionController")
        binderField.set(token, Proxy.newProxyInstance(binderType.classLoader, arrayOf(binderType)) { _, method, args ->
            when (method.name) {
                "sendCommand" -> media.MediaSessionCallback().onCommand(args[1] as String, args[2] as Bundle?, args[3] as ResultReceiver?)
                "playFromMediaId" -> media.MediaSessionCallback().onPlayFromMediaId(args[1] as String, args[2] as Bundle?)
                else -> method.invoke(real, *(args ?: emptyArray()))
            }
        })
        return media
    }

    private fun startCatalog(url: String, servedUrl: String) {
        val data = File(javaClass.getResource("/standin/catalog.json")!!.toURI()).readText().replace(url, servedUrl)
        val file = File.createTempFile("catalog", ".json").apply { deleteOnExit(); writeText(data) }
        catalog = CatalogServer.start(file.toPath(), catalogPort).also {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, it.baseUrl())
        }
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
        // The time played is stored for the next statistics upload.
        val db = BaseApplication.getActiveInstance().database
        idleUntil { PlaybackStatsMapper.mapPodcastHistory(db) != null }
        assertEquals(9001L, PlaybackStatsMapper.mapPodcastHistory(db)!!.single()["episode_id"])
    }

    @Test
    fun stationPlayedFromTheSessionStartsPausesPlaysAndStopsAndIsRecorded() {
        serveStation()
        var started = 0
        ReceiverRegistry.register(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { started++ }
        }, "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS")
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        val session = service.MediaSessionCallback()
        val controller = MediaControllerCompat(app, service.sessionToken!!)
        session.onPlayFromMediaId("Radio:101", Bundle())
        idleUntil(controller, PlaybackStateCompat.STATE_PLAYING)
        // A first play reports its start, and the equalizer is attached to the player's session.
        idleUntil { started == 1 }
        assertEquals(1, started)
        fun field(o: Any?, name: String) = o!!.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
        val local = field(field(field(service, "player"), "player"), "localPlayer")
        assertTrue(field(field(local, "equalizer"), "equalizer") is Equalizer)

        session.onPause()
        idleUntil(controller, PlaybackStateCompat.STATE_PAUSED)
        session.onPlay()
        idleUntil(controller, PlaybackStateCompat.STATE_PLAYING)
        session.onStop()
        idleUntil(controller, PlaybackStateCompat.STATE_STOPPED)

        // The station is a recent, and its two plays are stored for the next statistics upload.
        val db = BaseApplication.getActiveInstance().database
        assertEquals(listOf(101L), UserSelectionRepository.getRecent(db).map { it.item.objectId })
        idleUntil { PlaybackStatsMapper.mapRadioHistory(db)?.size == 2 }
        assertEquals(listOf(1001L, 1001L), PlaybackStatsMapper.mapRadioHistory(db)!!.map { it["stream_id"] })
    }

    @Test
    fun stationPlayedFromTheSessionWithoutExtrasPlays() {
        serveStation()
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        service.MediaSessionCallback().onPlayFromMediaId("Radio:101", null)
        idleUntil(MediaControllerCompat(app, service.sessionToken!!), PlaybackStateCompat.STATE_PLAYING)
    }

    @Test
    fun stationNowPlayingTrackReachesTheSession() {
        serveStation()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_prefs.device_token", "device").commit()
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        val session = service.MediaSessionCallback()
        session.onPlayFromMediaId("Radio:101", Bundle())
        idleUntil(MediaControllerCompat(app, service.sessionToken!!), PlaybackStateCompat.STATE_PLAYING)

        // The metadata API's latest track of the station, signed with the secret the app started with.
        idleUntil { MiniPlayerFragmentTest().sessionMetadata(service)?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) == "Naima" }
        assertEquals("John Coltrane", MiniPlayerFragmentTest().sessionMetadata(service)!!.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        // The mini player's subtitle: the song line, as the player screen writes it.
        assertEquals("Naima - John Coltrane", MiniPlayerFragmentTest().sessionMetadata(service)!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))

        // Leaving the song stores it as a song event for the next statistics upload.
        session.onStop()
        val db = BaseApplication.getActiveInstance().database
        idleUntil { PlaybackStatsMapper.mapSongHistory(db) != null }
        assertEquals(listOf(7002L), PlaybackStatsMapper.mapSongHistory(db)!!.map { it["song_id"] })
    }

    @Test
    fun stationIsShownWhenTheMetadataApiTimesOut() {
        serveStation()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_prefs.device_token", "device").commit()
        // The metadata API takes each request and never answers, while the fetch timeout and the
        // retry waits (15 s each) run a thousand times faster: every fetch times out.
        val silent = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:${silent.localPort}/api/")
        ApiClient.init(app, "secret")
        val fast = object : ScheduledThreadPoolExecutor(4, { r -> Thread(r).apply { isDaemon = true } }) {
            override fun <V> schedule(task: Callable<V>, delay: Long, unit: TimeUnit) =
                super.schedule(task, unit.toMillis(delay) / 1000, TimeUnit.MILLISECONDS)
        }
        val service = Robolectric.buildService(MediaService2::class.java).create().get()
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.from(fast) }
        try {
            service.MediaSessionCallback().onPlayFromMediaId("Radio:101", Bundle())
            // Once the last retry has timed out, the lookup ends with an empty result: the session
            // shows the station with no track (the title stays null while the lookup is pending).
            idleUntil { MiniPlayerFragmentTest().sessionMetadata(service)?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) != null }
            assertEquals("", MiniPlayerFragmentTest().sessionMetadata(service)?.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
            System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:$catalogPort/api/")
            fast.shutdownNow()
            silent.close()
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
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
