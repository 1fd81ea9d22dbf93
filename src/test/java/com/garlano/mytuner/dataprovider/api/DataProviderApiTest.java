package com.garlano.mytuner.dataprovider.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.dataprovider.entity.DaoMaster;
import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Stream;
import app.events.EventStore;
import app.events.MetadataWrapper;
import app.events.PlaybackWrapper;
import app.events.SessionWrapper;
import app.events.SettingsExtensions;
import app.events.SongEvent;

import com.garlano.mytuner.dataprovider.api.apple.AppleSongsApi;
import com.garlano.mytuner.dataprovider.api.apple.AppleTrack;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class DataProviderApiTest {

    private CatalogServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the tests read its address back through
        // baseUrl().
        server = CatalogServer.start(Paths.get(getClass().getResource("/standin/catalog.json").toURI()), 0);
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps later tests in the same JVM from reaching this stopped
        // server.
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY);
    }

    /** The bundled database, copied from the assets as the app does. */
    private static DaoSession bundledDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("ituner.sqlite");
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("ituner.sqlite")) {
            // REPLACE_EXISTING restores the bundled file for each test, undoing whatever an
            // earlier test wrote to the same path.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Flags 0 opens the copied file read-write without creating it.
        return new DaoMaster(SQLiteDatabase.openDatabase(file.getPath(), null, 0)).newSession();
    }

    @Test
    public void searchFiltersByWordsAndCountry() throws Exception {
        DaoSession session = bundledDatabase();
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 1L, "countryradios", "1.0", "pt_PT");

        // The query carries a trailing space, and the country code pt is what limits stations to
        // Portugal.
        API.SearchResults result = API.INSTANCE.search(session, "jazz ", "countryradios", "pt", "pt_PT");

        // Jazz Madrid is in another country and Old Jazz is hidden.
        assertEquals(1, result.getStations().size());
        assertEquals(101L, result.getStations().get(0).getObjectId());
        assertEquals(1, result.getPodcasts().size());
        assertEquals(501L, result.getPodcasts().get(0).getObjectId());
    }

    @Test
    public void databaseUpdateFromServerIsApplied() throws Exception {
        DaoSession session = bundledDatabase();

        // The bundled database carries server timestamp 1, so every row is newer than it.
        long since = SettingsExtensions.INSTANCE.getLongSetting(session, "setting_key.server_timestamp", 0L);
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, since, "countryradios", "1.0", "pt_PT");

        assertEquals("Jazz Porto", session.getRadioDao().load(101L).getName());
        assertEquals("Portugal", session.getRadioDao().load(101L).getCountry().getName());
        assertEquals(30L, SettingsExtensions.INSTANCE.getLongSetting(session, "setting_key.server_timestamp", 0L));

        // A later update asks from timestamp 20 on and brings only what changed after it.
        session.getRadioDao().deleteByKey(101L);
        // Both stations are removed locally, so only the update below can bring either back.
        session.getRadioDao().deleteByKey(103L);
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 20L, "countryradios", "1.0", "pt_PT");
        // Station 101 has not changed since 20, so it stays gone, while 103 changed after 20 and
        // returns.
        assertNull(session.getRadioDao().load(101L));
        assertEquals("Jazz Madrid", session.getRadioDao().load(103L).getName());
    }

    @Test
    public void streamWrittenThroughTheDaoStaysWithItsRadio() throws Exception {
        DaoSession session = bundledDatabase();
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 1L, "countryradios", "1.0", "pt_PT");
        GDAOStreamDao streams = session.getStreamDao();

        // Jazz Porto's stream, read and written back unchanged, is still one of its streams.
        Stream stream = streams.queryRadioStreams(101L).get(0);
        // Writing back the stream that was just read must keep its link to radio 101, or the query
        // below would come back empty.
        streams.update(stream);
        assertEquals(1, streams.queryRadioStreams(101L).size());
    }

    @Test
    public void statisticsAreSentOnceAndThenCleared() throws Exception {
        DaoSession session = bundledDatabase();
        // A raw row maps stream 5 to radio 101, so the play placeholder for stream 5 is sent later
        // with radio_id 101.
        session.getDatabase().execSQL("INSERT INTO stream (id, radio) VALUES (?, ?)", new Object[]{5L, 101L});
        // Starting five seconds ago places the song inside the zapping window checked below.
        Date start = new Date(System.currentTimeMillis() - 5000);
        SongEvent.Companion.insertEvent(session, 101L, 9L, "Artist - Song", true, false, start);
        SessionWrapper.Companion.insertStartupSession(session, "3", start);
        EventStore.addEvent(session, start, 0.25f, 0.75f);
        MetadataWrapper.Companion.insertPlaceholder(new PlaybackWrapper(5L), session, "test");

        // With the backend unreachable the records stay for the next try.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // The socket is closed when the try block ends, so the port is free and nothing
            // listens on it, and the upload's connection fails.
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, "http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        // A failed upload returns false and deletes nothing.
        assertFalse(DataProviderApi.INSTANCE.sendStatistics(session, "countryradios", "1.0", "device", ""));
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl());

        assertTrue(DataProviderApi.INSTANCE.sendStatistics(session, "countryradios", "1.0", "device", ""));
        assertEquals(1, server.statisticsReceived().size());
        JsonObject sent = server.statisticsReceived().get(0);
        JsonObject song = sent.getAsJsonArray("songs").get(0).getAsJsonObject();
        // Five seconds after the song started with an action taken counts as zapping.
        assertTrue(song.get("was_zapping").getAsBoolean());
        assertEquals("Artist - Song", song.get("metadata").getAsString());
        assertEquals(101L, sent.getAsJsonArray("plays").get(0).getAsJsonObject().get("radio_id").getAsLong());
        // 0.75 is the end volume passed to addEvent above.
        assertEquals(0.75, sent.getAsJsonArray("volume_changes").get(0).getAsJsonObject().get("end_volume").getAsDouble(), 1e-6);
        assertTrue(sent.getAsJsonArray("app_usage").get(0).getAsJsonObject().has("start_date"));

        // Everything sent was deleted, so a second call has nothing to send.
        assertTrue(SongEvent.Companion.getAll(session).isEmpty());
        // With no records left, sendStatistics returns false without making a request, as the
        // unchanged count shows.
        assertFalse(DataProviderApi.INSTANCE.sendStatistics(session, "countryradios", "1.0", "device", ""));
        assertEquals(1, server.statisticsReceived().size());
    }

    @Test
    public void nowPlayingComesSignedFromTheMetadataApi() {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl() + "api/");
        try {
            ApiClient.init(RuntimeEnvironment.getApplication(), "test-secret");
            // The latest track started by the asked time.
            assertEquals("So What", ApiClient.fetchRadioMetadata("countryradios", 101L, 1500L, "device").getTrackName());
            assertEquals("Naima", ApiClient.fetchRadioMetadata("countryradios", 101L, 2500L, "device").getTrackName());
            assertTrue(ApiClient.fetchRadioMetadata("countryradios", 102L, 2500L, "device").getNoMetadataAvailable());

            // A request signed with another key is refused.
            ApiClient.init(RuntimeEnvironment.getApplication(), "other-secret");
            // A refused request yields null rather than a no-metadata result.
            assertNull(ApiClient.fetchRadioMetadata("countryradios", 101L, 2500L, "device"));
        } finally {
            System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        }
    }

    @Test
    public void itunesLookupAsksTheUsStoreForPuertoRico() {
        System.setProperty(AppleSongsApi.BASE_URL_PROPERTY, server.baseUrl());
        // A Puerto Rico lookup comes back as a track from the US store.
        AppleTrack track = AppleSongsApi.searchTrack("miles so what", "pr");
        assertEquals(7001L, track.getTrackId());
        assertEquals("us", track.getCountryCode());
        assertEquals("http://127.0.0.1/a/400x400bb.jpg", track.getArtworkUrl());
        // The same song looked up in the Portuguese store resolves to another track id, and a
        // search with no match returns null.
        assertEquals(7003L, AppleSongsApi.searchTrack("so what", "pt").getTrackId());
        assertNull(AppleSongsApi.searchTrack("naima", "pt"));
    }
}
