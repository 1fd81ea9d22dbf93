/*
 * Checks the browse queries of the events package against a catalog loaded over HTTP into a copy
 * of the bundled database. The SQLite asset is copied to the app's database path and opened
 * through a DaoMaster session. CatalogServer then serves a JSON file on a free port, and its URL
 * reaches DataProviderApi through a system property for one database update. The assertions read
 * genres, radio counts, countries and location-filtered radios for country 1 from that updated
 * session.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.dataprovider.entity.DaoMaster;
import app.dataprovider.entity.DaoSession;
import app.location.Coordinates;

import com.garlano.mytuner.dataprovider.api.DataProviderApi;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogQueriesTest {

    @Test
    public void browseQueriesFollowCountryGenreAndLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("ituner.sqlite");
        // A fresh Robolectric sandbox may have no databases directory, and Files.copy does not
        // create missing parent directories.
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("ituner.sqlite")) {
            // REPLACE_EXISTING overwrites a file left by an earlier run, so the update always
            // starts from the bundled asset; without it the copy throws
            // FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE, which the update needs because it writes the
        // catalog into this file.
        DaoSession session = new DaoMaster(SQLiteDatabase.openDatabase(file.getPath(), null, 0)).newSession();
        // Port 0 lets the system pick a free port, and baseUrl() reports the one actually bound.
        CatalogServer server = CatalogServer.start(Paths.get(getClass().getResource("/standin/catalog.json").toURI()), 0);
        try {
            System.setProperty(DataProviderApi.BASE_URL_PROPERTY, server.baseUrl());
            DataProviderApi.INSTANCE.requestDatabaseUpdate(session, 1L, "countryradios", "1.0", "pt_PT");
        } finally {
            // The finally block stops the server and clears the property even when the update
            // throws, so no later test reads a URL that points at a stopped server.
            server.stop();
            System.clearProperty(DataProviderApi.BASE_URL_PROPERTY);
        }

        // The world lists leave out the user's country (1): only genres with visible radios
        // elsewhere (Jazz Madrid, not Portugal's news radio), each counting those radios.
        List<GenreItem> genres = GenreItem.getGenresForCountry(session, 1L);
        assertEquals(1, genres.size());
        assertEquals("Jazz", genres.get(0).getName());
        // The counts leave out country 1 as well: genre id 31 has one radio elsewhere and genre id
        // 32 has none, in line with the single genre listed above.
        assertEquals(1L, RadioItem.countRadiosByCountryAndGenre(session, 1L, 31L));
        assertEquals(0L, RadioItem.countRadiosByCountryAndGenre(session, 1L, 32L));

        // Other countries with radios leave out the current one.
        List<CountryItem> others = CountryItem.getCountriesWithRadios(session, 1L);
        assertEquals(1, others.size());
        assertEquals("es", others.get(0).getCode());

        // Near Porto the country list narrows to the radios of the nearest city's state.
        Coordinates porto = new Coordinates(41.1, -8.6);
        // Near 41.1, -8.6 only radio 101 is left, while the unfiltered country query below returns
        // both of country 1's radios.
        List<RadioItem> local = RadioItem.getRadiosForCountryAndLocation(session, 1L, porto, -1);
        assertEquals(1, local.size());
        assertEquals(101L, local.get(0).getId());
        assertEquals(2, RadioItem.getRadiosByCountry(session, 1L, -1).size());
        // Of up to 10 radios ordered by distance from the point, the first is the Porto one, and
        // its subtitle for that point must equal the string asserted.
        assertEquals("Porto - 98.1", RadioItem.getClosestRadios(session, porto, 10).get(0).getSubTitle(porto));
    }
}
