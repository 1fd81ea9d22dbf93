package com.garlano.mytuner.dataprovider.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.dataprovider.entity.DaoMaster;
import app.dataprovider.entity.DaoSession;
import app.events.SettingsExtensions;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class DataProviderApiTest {

    private CatalogServer server;

    @Before
    public void startServer() throws Exception {
        server = CatalogServer.start(Paths.get(getClass().getResource("/standin/catalog.json").toURI()), 0);
        System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(DataProviderApi.BASE_URL_PROPERTY);
    }

    /** The bundled database, copied from the assets as the app does. */
    private static DaoSession bundledDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("ituner.sqlite");
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("ituner.sqlite")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new DaoMaster(SQLiteDatabase.openDatabase(file.getPath(), null, 0)).newSession();
    }

    @Test
    public void searchFiltersByWordsAndCountry() throws Exception {
        DaoSession session = bundledDatabase();
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 1L, "countryradios", "1.0", "pt_PT");

        API.SearchResults result = API.INSTANCE.search2(session, "jazz ", "countryradios", "pt", "pt_PT");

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
        session.getRadioDao().deleteByKey(103L);
        DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 20L, "countryradios", "1.0", "pt_PT");
        assertNull(session.getRadioDao().load(101L));
        assertEquals("Jazz Madrid", session.getRadioDao().load(103L).getName());
    }
}
